/*
 * Receives RxBus events and, for a UserInfo while the fragment is alive, writes the name, levels
 * and VIP state into the nick_name UserInfoView. Each Disposable is added to the INetObserver in
 * onSubscribe. Failures in onNext go to onError, which posts them to Bugly rather than rethrowing.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MeFragmentInitViewRxBusObserver(
    private val netObserver: INetObserver,
    private val fragment: MeFragment
) :
    Observer<Any> {

    override fun onComplete() {
    }

    override fun onNext(it: Any) {
        try {
            // An event of any other type throws ClassCastException here, and the catch routes it
            // to onError.
            val value = it as UserInfo
            if (fragment.isAlive) {
                // view!! throws if isAlive is true but the fragment has no view.
                val userInfo = fragment.view!!.findViewById<UserInfoView>(R.id.nick_name)
                userInfo.setUserNameAndLevel(
                    value.name, value.coinlv, value.charmlv, value.viplvl, value.vip, true
                )
            }
        } catch (e: Throwable) {
            onError(e)
        }
    }

    override fun onSubscribe(d: Disposable) {
        netObserver.add(d)
    }

    override fun onError(it: Throwable) {
        CrashReport.postCatchedException(it)
    }
}
