/*
 * Click handler for accepting an add-friend request held by an AddFriendInitView. It accepts the
 * request from the sender of owner.message through FriendService. It then dismisses the owner
 * fragment's add-friend dialog, sets that field to null, and refreshes rows for that sender.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService

class AcceptFriendClickListener(view: View?, time: Int, period: Int, val owner: AddFriendInitView) :
    OnPreventRepeatedClickListener(period) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // owner.message must be non-null by this point, because the !! throws otherwise.
        NIMClient.getService(FriendService::class.java)
            .ackAddFriendRequest(owner.message!!.fromAccount, true)
        if (owner.fragment?.addFriendDialog != null) {
            owner.fragment?.addFriendDialog?.dismiss()
        }
        owner.fragment?.addFriendDialog = null
        owner.fragment?.updateFriendShow(owner.message!!.fromAccount)

    }


}
