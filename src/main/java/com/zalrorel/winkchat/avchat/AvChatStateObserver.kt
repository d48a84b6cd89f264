/*
 * Reacts to call-state callbacks for the AudioChatActivity reached through its provider, logging
 * each one under the activity's TAG. When a call is established and the activity placed it, the
 * server is told through iPost.callSuccess on an io thread, and CallEstablishedResult handles the
 * reply on the main thread. Leaving the channel ends the call through the activity's hang-up
 * button.
 */
package com.zalrorel.winkchat.avchat

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.chat.call.SimpleAVChatStateObserver
import com.zalrorel.winkchat.utils.extend.e
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AvChatStateObserver(
    val provider: AvChatStateObserverProvider,
) : SimpleAVChatStateObserver() {
    override fun onCallEstablished() {
        super.onCallEstablished()
        e("\u901a\u8bdd\u5efa\u7acb\u6210\u529f",provider.activity.TAG)
        // Only the calling side reports success, and avChatData must be non-null here or the !!
        // throws.
        if(provider.activity.fromMe){
            iPost.callSuccess(
                provider.activity.avChatData!!.chatId.toString(),
                provider.activity.callHash
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    CallEstablishedResult(
                        provider.activity,
                        provider.activity,
                        this
                    )
                )
        }
    }

    override fun onUserLeave(account: String?, event: Int) {
        super.onUserLeave(account, event)
        e("onUserLeave:$account,$event",provider.activity.TAG)
    }

    override fun onLeaveChannel() {
        super.onLeaveChannel()
        e("onLeaveChannel",provider.activity.TAG)
        // Teardown runs through the hang-up button's click handler; the button's tag is set to its
        // own id first, unlike the delayed click in CallEstablishedResult.
        provider.activity.findViewById<TextView>(R.id.hangup_chating).also {
            it.tag = it.id
        }.performClick()
    }
}
