package com.zalrorel.winkchat.view.fragment

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService

/**
 * The recent chats of the give list: their partners' profiles are fetched and handed to the
 * fragment (TalkedListResultCallback).
 */
class TalkedListCallback(val fragment: BaseSelectGiveFragment) : RequestCallback<List<RecentContact>> {
    override fun onSuccess(contacts: List<RecentContact>?) {
        val accounts = contacts.orEmpty().filter { it.sessionType == SessionTypeEnum.P2P }.map { it.contactId }
        NIMClient.getService(UserService::class.java).fetchUserInfo(accounts).setCallback(TalkedListResultCallback(this))
    }

    override fun onFailed(code: Int) {
        fragment.handlerResult(ArrayList())
        fragment.netComplete()
    }

    override fun onException(exception: Throwable?) {
        onFailed(0)
    }
}
