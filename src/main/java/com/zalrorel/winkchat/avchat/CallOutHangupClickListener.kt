/*
 * Handles the hang-up tap on the outgoing-call screen of CallOutFragment. Once the call has been
 * placed and avChatData is set, hangUp2 ends it and the activity closes whether the SDK reports
 * success or failure. Before that there is no call to end, so the activity is closed at once.
 */
package com.zalrorel.winkchat.avchat

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.tencent.bugly.crashreport.CrashReport

class CallOutHangupClickListener(private val v: View, private val time: Int, delay: Int, private val fragment: CallOutFragment) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        if (fragment.avChatData != null) {
            AVChatManager.getInstance().hangUp2(fragment.avChatData!!.chatId, object : AVChatCallback<Void> {
                override fun onSuccess(param: Void?) {
                    fragment.finishActivity()
                }

                override fun onFailed(code: Int) {
                    ("挂断失败：$code").e(fragment.TAG)
                    fragment.finishActivity()
                }

                override fun onException(exception: Throwable?) {
                    // This path only reports the exception to Bugly and leaves the activity open,
                    // unlike the success and failure callbacks.
                    CrashReport.postCatchedException(exception)
                }

            })
        } else {
            fragment.finishActivity()
        }
    }
}
