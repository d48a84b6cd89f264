/*
 * Places an outgoing audio call to one account as soon as its view is built, and offers a hang-up
 * button while the call rings. The account id reaches the fragment through the arguments set by
 * createInstance, and initView passes it to the SDK's call2. The AVChatData that call2 returns is
 * kept in avChatData, which CallOutHangupClickListener reads to decide whether there is a call to
 * end. If the call cannot be placed, a toast is shown and the hosting activity closes through
 * finishActivity(3000).
 */
package com.zalrorel.winkchat.avchat

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.constant.AVChatType
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption
import com.tencent.bugly.crashreport.CrashReport

class CallOutFragment : NewBaseFragment() {
    companion object {
        @JvmStatic
        fun createInstance(accountId: String) = CallOutFragment().apply {
            arguments = Bundle().apply {
                putString("account_id", accountId)
            }
        }

    }

    /**
     * It is read only from initView, so the lazy value is built without synchronization.
     */
    private val accountId by lazy(LazyThreadSafetyMode.NONE) {
        arguments!!.getString("account_id")
    }
    /**
     * This stays null until call2 succeeds; while it is null, the hang-up button simply closes the
     * activity.
     */
    var avChatData: AVChatData? = null
    override fun getLayoutId(): Int = R.layout.fragment_call_out

    override fun initView(rootView: View) {
        super.initView(rootView)
        AVChatManager.getInstance().call2(accountId, AVChatType.AUDIO, AVChatNotifyOption().apply {
            forceKeepCalling = true
        }, object : AVChatCallback<AVChatData> {
            override fun onSuccess(data: AVChatData?) {
                avChatData = data
                "发起通话成功".e(TAG)
            }

            override fun onFailed(code: Int) {
                showCustomToast(getString(R.string.Call_Failed) + "：" + code)
                finishActivity(3000)
            }

            override fun onException(exception: Throwable?) {
                CrashReport.postCatchedException(exception)
                showCustomToast(getString(R.string.Call_Exception))
                finishActivity(3000)
            }
        })
        // The hang-up listener holds this fragment so that it can read avChatData when the button
        // is tapped.
        val hangup = requireView().findViewById<TextView>(R.id.hangup)
        hangup.setOnClickListener(CallOutHangupClickListener(hangup, 500, 500, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
