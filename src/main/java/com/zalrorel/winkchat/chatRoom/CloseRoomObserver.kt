/*
 * The lobby subscribes this observer to bus events. The Disposable goes to iNetObserver, so the
 * subscription ends with that owner's requests.
 */
package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * A closed room leaves every page of the lobby.
 */
class CloseRoomObserver(val iNetObserver: INetObserver, val fragment: ChatRoomFragment) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        iNetObserver.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // The cast assumes only CloseRoomEvent arrives here, so any other type throws at this
            // point.
            val roomId = (t as CloseRoomEvent).roomId
            // Every page receives the id whether or not it shows that room; closing room 7, for
            // example, calls removeRoom(7) on each page.
            fragment.fragments.forEach { it.removeRoom(roomId) }
        } catch (e: Throwable) {
            // Reported without ending the subscription.
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {
    }
}
