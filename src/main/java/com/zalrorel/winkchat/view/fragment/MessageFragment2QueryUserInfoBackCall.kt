/*
 * Copies the profiles returned by a NIM user-info request onto the chat records held by
 * MessageFragment2. onSuccess hands the list to handlerData inside main(fragment), so the records
 * change inside that block rather than directly in the callback. For each profile, the matching
 * record's avatar and nickname are set, and its VIP and official flags come from the JSON
 * extension. onFailed and onException only write a log line.
 */
package com.zalrorel.winkchat.view.fragment

import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.model.beans.ChatRecord
import com.zalrorel.winkchat.model.beans.UserInfoEx
import com.zalrorel.winkchat.utils.main
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

class MessageFragment2QueryUserInfoBackCall internal constructor(
    private val fragment: MessageFragment2
) : RequestCallback<List<NimUserInfo>> {

    override fun onSuccess(param: List<NimUserInfo>?) {
        val finalParam = param
        // handlerData is called only from inside this main(fragment) block.
        main(fragment) {
            handlerData(finalParam)
        }
    }

    internal fun handlerData(param: List<NimUserInfo>?) {
        if (param != null) {
            for (t in param) {
                // Only the first record whose contactId equals the account is updated; profiles
                // with no matching record are skipped.
                val info: ChatRecord? = fragment.listData.firstOrNull {
                    it.contactId == t.account
                }
                if (info != null) {
                    info.avater = t.avatar
                    info.chaterNick = t.name
                    val exString = t.extension
                    // An empty or null extension yields null, so no parse is attempted; non-empty
                    // text is parsed by fastjson into UserInfoEx.
                    val userInfoex =
                        if (TextUtils.isEmpty(exString)) null else JSONObject.parseObject(
                            exString,
                            UserInfoEx::class.java
                        )
                    if (userInfoex != null) {
                        info.isVip = userInfoex.isVip
                        info.is_official = userInfoex.is_official
                    } else {
                        // Without an extension the flags are reset to false, so earlier values on
                        // the record do not persist.
                        info.isVip = false
                        info.is_official = false
                    }
                }
            }
        }
    }

    override fun onFailed(code: Int) {
        Log.d("SessionActivity", "获取好友信息失败 onFailed: $code")
    }

    override fun onException(exception: Throwable) {
        Log.d("SessionActivity", "获取好友信息错误 ")
    }


}
