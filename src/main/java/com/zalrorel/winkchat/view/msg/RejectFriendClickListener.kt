/*
 * Click handler that declines the add-friend request from the sender of owner.message through
 * FriendService. It then dismisses the owner fragment's add-friend dialog and sets the field to
 * null, so a later request can open a new dialog.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService

class RejectFriendClickListener(view: View?, time: Int, period: Int, val owner: AddFriendInitView) :
    OnPreventRepeatedClickListener(period) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        NIMClient.getService(FriendService::class.java)
            .ackAddFriendRequest(owner.message!!.fromAccount, false)
        if (owner.fragment?.addFriendDialog != null) {
            owner.fragment?.addFriendDialog?.dismiss()
        }
        owner.fragment?.addFriendDialog = null
    }
}
