/*
 * Row action for new-follower entries in MessageAdapter that follows the contact through
 * FollowUtil and then updates the list.
 */
package com.zalrorel.winkchat.view.adapter

import com.zalrorel.winkchat.view.follow.FollowUtil

/**
 * Follows back the sender of a new-follower row; once followed, the row leaves the list and the
 * stored request with it.
 */
internal class FollowClickListener(private val adapter: MessageAdapter) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // A null row or a row with no contactId is ignored.
        val contactId = adapter.list[position]?.contactId ?: return
        FollowUtil.follow(adapter.fragment, contactId) {
            adapter.fragment.removeAddFriendedChatRecordBySp(contactId)
            // Removes every row with that contactId, not just the tapped one, then redraws the
            // whole list.
            adapter.list.removeAll { it?.contactId == contactId }
            adapter.notifyDataSetChanged()
        }
    }
}
