/*
 * Handles the server's reply to the call-established report sent by AvChatStateObserver. On
 * success it only logs. On error it shows a connection-failed toast and then clicks the activity's
 * hang-up button two seconds later through HandlerPool.
 */
package com.zalrorel.winkchat.avchat

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.e

class CallEstablishedResult(
    private val netObserver: INetObserver,
    observer : INetObserver,
    private var owner: AvChatStateObserver
) : NetResult<Boolean>(observer) {
    override fun onSuccess(result: Boolean?) {
        val success = result as Boolean
        e("\u901a\u77e5\u670d\u52a1\u7aef\u901a\u8bdd\u5efa\u7acb\u6210\u529f",owner.provider.activity.TAG)
    }

    override fun onError(code: Int, t: Throwable): Boolean {
        super.onError(code, t)
        val activity = owner.provider.activity
        activity.showCustomToast(activity.getString(R.string.Call_ConnectFailed))
        // The 2000 ms delay keeps the toast on screen before the hang-up click tears the call
        // down.
        HandlerPool.postDelayed(2000L) {
            activity.findViewById<TextView>(R.id.hangup_chating).performClick()
        }
        return true
    }

    override fun onComplete() {
        super.onComplete()

    }
}
