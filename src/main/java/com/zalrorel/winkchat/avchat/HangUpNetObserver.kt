/*
 * Sends the NIM hang-up once the server hang-up request completes, and closes the activity
 * whatever NIM reports.
 */
package com.zalrorel.winkchat.avchat

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.e
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.tencent.bugly.crashreport.CrashReport

class HangUpNetObserver(private val observable: INetObserver, observer: INetObserver, private val activity: AudioChatActivity) : NetResult<Boolean>(observer) {

    override fun onSuccess(data: Boolean?) {}

    /**
     * Returns false, so the error is not marked as handled here; this class adds no error handling
     * of its own.
     */
    override fun onError(code: Int, e: Throwable): Boolean {
        super.onError(code, e)
        return false
    }

    override fun onComplete() {
        super.onComplete()

        // Uses the chatId stored by CallAVChatCallback.onSuccess. All three callbacks end in
        // finish, so a failed hang-up is only logged or reported to Bugly.
        AVChatManager.getInstance().hangUp2(activity.avChatData!!.chatId, object : AVChatCallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                activity.finish()
            }

            override fun onFailed(code: Int) {
                e("挂断失败" + code, activity.TAG)
                activity.finish()
            }

            override fun onException(exception: Throwable?) {
                CrashReport.postCatchedException(exception)
                activity.finish()
            }
        })

    }

}
