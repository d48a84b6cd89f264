/*
 * Converts NIM user info for recent contacts into GiveVipItem rows and hands them to the fragment
 * held by the TalkedListCallback, then ends that fragment's refresh. Failures and exceptions
 * deliver an empty list, which makes handlerResult end load-more.
 */
package com.zalrorel.winkchat.view.fragment

import android.text.TextUtils
import com.google.gson.Gson
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.model.beans.UserInfoEx
import com.zalrorel.winkchat.utils.extend.nullSize
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

class TalkedListResultCallback(private val callback: TalkedListCallback) : RequestCallback<List<NimUserInfo?>?> {

    override fun onSuccess(nimUserInfos: List<NimUserInfo?>?) {
        val receiveMsgList = ArrayList<GiveVipItem>(nullSize(nimUserInfos))
        val gson = Gson()
        nimUserInfos?.forEach {
            // Skips the "no-reply" account and users with no extension data, and throws on a null
            // entry.
            if (!TextUtils.equals(it!!.account, "no-reply") && it.extension != null) {
                val todayItem = GiveVipItem()
                todayItem.avatar = it.avatar
                todayItem.id = it.account
                todayItem.nick = it.name
                // The extension is parsed as JSON into UserInfoEx only to read the VIP flag.
                val userInfoBean = gson.fromJson(it.extension, UserInfoEx::class.java)
                todayItem.vip = userInfoBean.isVip()
                receiveMsgList.add(todayItem)
            }
        }
        callback.fragment.handlerResult(receiveMsgList)
        callback.fragment.netComplete()
    }

    override fun onFailed(i: Int) {
        callback.fragment.handlerResult(ArrayList())
        callback.fragment.netComplete()
    }

    override fun onException(throwable: Throwable?) {
        callback.fragment.handlerResult(ArrayList())
        callback.fragment.netComplete()
    }

}
