/*
 * This follows the same pattern as CloseRoomObserver: iNetObserver owns the subscription, and
 * every event, of whatever type, calls flush.
 */
package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * A new server configuration builds the lobby's tabs from its room labels, if they are not built
 * yet.
 */
class ConfigUpdatedObserver(val iNetObserver: INetObserver, val fragment: ChatRoomFragment) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        // The subscription ends with iNetObserver's requests.
        iNetObserver.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // The event's content is not read. A throw from flush is caught and reported through
            // onError, so the subscription stays open for the next update.
            fragment.flush()
        } catch (e: Throwable) {
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {
    }
}
