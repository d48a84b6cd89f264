/*
 * Shows an invitation dialog for taking a microphone seat, with accept and reject buttons and a
 * countdown. A CountDownTimer of time seconds writes the remaining seconds into the reject label
 * and dismisses the dialog when it ends. Accepting sends roomId and hash to acceptInviteUp on an
 * IO thread and handles the result on the main thread. Every dismissal, whether from rejecting,
 * accepting or the timer, runs one listener that cancels the timer and clears
 * MicrListManager.inviteUpBusBean.
 */
package com.zalrorel.winkchat.chatRoom.inviteUp

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_invite_.*

/**
 * 邀请上麦的弹框
 */
class InviteUpMicrDialog : Dialog {

    var activity: BaseActivity
    var roomId: String
    var hash: String
    var time: Int
    private var timer: CountDownTimer? = null

    constructor(activity: BaseActivity, roomId: String, hash: String, time: Int) : super(activity) {
        this.activity = activity
        this.roomId = roomId
        this.hash = hash
        this.time = time
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_invite_)
        // Touches outside the dialog do not close it, so it ends only through the buttons, the
        // timer or other dismiss calls.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The transparent window background and full width let the layout draw its own frame.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Clicks within 500 ms of each other are filtered by OnPreventRepeatedClickListener.
        tv_accept.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                // A null view is only reported; accept still runs.
                if (v == null) {
                    uploadNullPointerException()
                }
                accept()
            }

        })
        tv_reject.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                dismiss()
            }

        })
        startTimer()
        // Shared cleanup for every way the dialog closes, so the timer cannot tick or dismiss
        // after the dialog is gone.
        setOnDismissListener {
            timer?.cancel()
            timer = null
            MicrListManager.inviteUpBusBean = null
        }
    }

    private fun startTimer(){
        // Duration is time seconds with a tick each second; for example, time 10 gives a 10000 ms
        // countdown.
        timer = object : CountDownTimer(1000 * time.toLong(), 1000) {
            override fun onFinish() {
                // Dismisses only if the dialog is still visible, since an earlier accept or reject
                // may already have closed it.
                if(isShowing){
                    dismiss()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 2999 ms remaining shows as 2s.
                tv_reject.text = "${activity.getString(R.string.Chat_Refuse)}(${millisUntilFinished / 1000}s)"
            }
        }.start() as CountDownTimer
    }

    /**
     * 接受连麦
     */
    private fun accept(){
        // Disabled while the request is in flight to block repeated sends, and re-enabled in
        // onComplete.
        tv_accept.isEnabled = false
        PostRequest.getPostRequest().acceptInviteUp(roomId, hash)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Int>(activity) {
                override fun onSuccess(result: Int) {
                    // 成功
                    dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    // The subscription is passed to the activity's add method.
                    activity.add(d)
                }

                // Re-enables the button and dismisses the dialog after the stream completes.
                override fun onComplete() {
                    super.onComplete()
                    tv_accept.isEnabled = true
                    dismiss()
                }

            })
    }
}
