/*
 * Finishes the prize draw activity whenever a close event is emitted, handing its subscription to
 * netObserver and reporting failures to the crash reporter rather than rethrowing them.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.bus.busBeans.CloseRoomPrizeEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CloseRoomPrizeObserver(private val netObserver: INetObserver, private val activity: RoomPrizeDrawActivity) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        netObserver.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // The cast only checks the type; any other value throws here, so the activity stays
            // open and the error is reported.
            val event = t as CloseRoomPrizeEvent
            activity.finish()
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
