/*
 * Shows a full-screen dialog in which the user types a message and sends it, with ringId and
 * userID, through PostRequest.sendRing. onCreate wires the send and close buttons, each ignoring
 * repeat taps within 500 ms. send reads the text and refuses empty input with a hint toast.
 * Otherwise it disables the send button and runs the request on the io scheduler, with results
 * handled on the main thread. A true result closes the dialog, shows a toast through the activity
 * and calls the optional callBack; the button is enabled again when the stream completes.
 */
package com.zalrorel.winkchat.cp

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SendRingMessageDialog(
    var activity: BaseActivity,
    var userID: String,
    var ringId: Int,
    var callBack: (() -> Unit)? = null
) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_send_ring_msg)
        // Tapping outside does not close the dialog, so only the close icon or a successful send
        // ends it.
        setCanceledOnTouchOutside(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The transparent window background lets the layout draw its own panel without the default
        // dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvSend = findViewById<TextView>(R.id.tv_send)
        tvSend.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                send()
            }
        })

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                dismiss()
            }
        })
    }

    fun send() {
        val msg = findViewById<EditText>(R.id.et_msg).text.toString()
        if (TextUtils.isEmpty(msg)) {
            R.string.CP_InputYourLoveWordsHint.showToast()
            return
        }
        val tvSend = findViewById<TextView>(R.id.tv_send)
        // Disabling the button before the request stops a second tap from sending twice while the
        // first is pending.
        tvSend.isEnabled = false
        PostRequest.getPostRequest().sendRing(ringId, userID, msg)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSuccess(result: Boolean) {
                    // A false result leaves the dialog open with the typed text, so the user can
                    // send again.
                    if (result) {
                        dismiss()
                        activity.showCustomToast(context.getString(R.string.CP_WaitAccept), R.mipmap.img_qhok)
                        callBack?.invoke()
                    }
                }

                // This runs after onSuccess when the stream completes, so the button comes back
                // whether the result was true or false.
                override fun onComplete() {
                    super.onComplete()
                    tvSend.isEnabled = true
                }
            })
    }
}
