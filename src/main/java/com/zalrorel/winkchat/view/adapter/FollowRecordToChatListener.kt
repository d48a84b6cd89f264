/*
 * Click handler that turns a follow-request record into an ordinary chat row, or drops it when a
 * row with the same avatar is already listed.
 */
package com.zalrorel.winkchat.view.adapter

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.ChatRecord
import com.zalrorel.winkchat.utils.extend.format

/**
 * 关注好友监听器
 */
internal class FollowRecordToChatListener(
    private val adapter: MessageAdapter,
    private val chat: ChatRecord
) : (Int) -> Unit {

    /**
     * The index is taken before removal so the converted record goes back into the same slot.
     */
    override fun invoke(position: Int) {
        //原始位置
        val pos = adapter.list.indexOf(chat)
        // The record is removed before the search below; otherwise find would always match the
        // request row itself.
        adapter.list.remove(chat)

        //判断一下列表里面有没有联系人这条聊天记录，有就刷新数据，没有就添加
        //->已存在,则刷新数据
        //->不存在，则添加
        val firstOrNull = adapter.list.find { it?.avater == chat.avater }
        // An existing row with the same avatar counts as the same contact, so the request row is
        // simply dropped.
        if (firstOrNull != null) {
            adapter.notifyDataSetChanged()
        } else {
            // Turns the request into an ordinary chat row that invites the user to chat.
            chat.apply {
                // Clears the request flag, sets customType 1 and a fixed messageId, and replaces
                // the content with the IM_goToChatTA text built from chaterNick.
                this.isAddFriend = false
                this.messageId = 99999999
                this.customType = 1
                this.content = format(R.string.IM_goToChatTA, this.chaterNick)
            }
            // For example, in [a, b, chat, d] pos is 2. After removal the list is [a, b, d], and
            // add(2, chat) restores [a, b, chat, d].
            adapter.list.add(pos, chat)
            adapter.notifyDataSetChanged()
        }
    }
}
