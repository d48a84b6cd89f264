/*
 * Refreshes the coin balance label on the prize draw screen each time a CoinBean is emitted, with
 * the subscription handed to netObserver and errors posted to the crash reporter.
 */
package com.zalrorel.winkchat.view

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CoinBalanceObserver(private val netObserver: INetObserver, private val activity: RoomPrizeDrawActivity) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        netObserver.add(d)
    }

    override fun onNext(t: Any) {
        try {
            val obj = t as CoinBean
            // The text comes from UserManager's cached user info, not from the emitted bean, and
            // shows "0" when the coin field is null.
            activity.findViewById<TextView>(R.id.coinValue).text = UserManager.getInstance().userInfo.coin ?: "0"
        }catch (e:Throwable){
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {

    }
}
