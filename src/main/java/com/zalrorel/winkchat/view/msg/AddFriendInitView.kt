/*
 * Fills the friend-request dialog's view: it finds a display name for the sender, writes the
 * request sentence and attaches accept and reject click listeners. Both listeners receive this
 * object, and they reach the fragment and the message through it.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.model.SystemMessage
import com.netease.nimlib.sdk.uinfo.UserService

/**
 * Fills the friend request dialog of a system chat: who asks, and the buttons that accept or refuse.
 */
class AddFriendInitView(val fragment: SystemMsgFragment?, val message: SystemMessage?) : InitView {
    override fun initView(view: View) {
        // A null message gives an empty account.
        val account = message?.fromAccount ?: ""
        // If no user info is found, the account string itself is shown as the name.
        val name = NIMClient.getService(UserService::class.java).getUserInfo(account)?.name ?: account
        // The name and the localized sentence are joined by one space. For example, account abc
        // gives "abc " followed by the string.
        view.findViewById<TextView>(R.id.add_friend_text).text = name + " " + view.context.getString(R.string.Chat_RequestToAddYouFriend)
        val accept = view.findViewById<View>(R.id.add_friend_accept)
        accept.setOnClickListener(AcceptFriendClickListener(accept, 0, 500, this))
        val reject = view.findViewById<View>(R.id.add_friend_reject)
        reject.setOnClickListener(RejectFriendClickListener(reject, 0, 500, this))
    }
}
