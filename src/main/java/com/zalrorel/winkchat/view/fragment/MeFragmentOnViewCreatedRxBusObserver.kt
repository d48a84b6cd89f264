/*
 * Shows or hides the vTaskRed marker when a TaskRedBean event arrives. The marker is shown if any
 * of daily, newbie or advance is true. Disposables go to the INetObserver, and errors, including
 * wrong event types, are posted to Bugly.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.TaskRedBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.setShow
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MeFragmentOnViewCreatedRxBusObserver(
    private val netObserver: INetObserver,
    private val fragment: MeFragment
) :
    Observer<Any> {

    override fun onComplete() {
    }

    override fun onNext(it: Any) {
        try {
            val value = it as TaskRedBean
            // There is no isAlive check here, so an event after the view is destroyed makes view!!
            // throw, which ends in onError.
            fragment.view!!.findViewById<View>(R.id.vTaskRed)
                .setShow(value.daily || value.newbie || value.advance)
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
