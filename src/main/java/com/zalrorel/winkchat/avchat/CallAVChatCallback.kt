/*
 * Receives the outcome of the NIM audio call placed by CallInfoNetObserver. On success it keeps
 * the call data and starts both the call audio and the no-answer timer. On failure or exception it
 * shows a toast and closes the activity after 3000 ms.
 */
package com.zalrorel.winkchat.avchat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.MP3Player
import com.zalrorel.winkchat.utils.extend.e
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.tencent.bugly.crashreport.CrashReport

class CallAVChatCallback(private val activity: AudioChatActivity) : AVChatCallback<AVChatData> {

    override fun onSuccess(data: AVChatData?) {
        // The hang-up listeners read chatId from this field, so it has to be set here before they
        // can hang up through NIM.
        activity.avChatData = data
        MP3Player.getInstance().playCallAudio2()
        activity.callAlertCountTime = CallCountDownTimer(activity, (1000 * 60).toLong(), (1000 * 30).toLong())
        activity.callAlertCountTime!!.start()
        e("发起通话成功", activity.TAG)
    }

    override fun onFailed(code: Int) {
        activity.showCustomToast(activity.getString(R.string.Call_Failed) + "：" + code)
        activity.finish(3000)
    }

    override fun onException(exception: Throwable?) {
        CrashReport.postCatchedException(exception)
        activity.showCustomToast(activity.getString(R.string.Call_Exception))
        activity.finish(3000)
    }

}
