/*
 * Writes the total fans count from a fans-and-follow count result into the room's current user.
 * This only happens while the activity is not finishing. The subscription is passed to the
 * INetObserver's add, and errors are only reported to Bugly.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.beans.FansAndFollowNumBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class FansNumObserver(private val observer: INetObserver, private val activity: AudioRoomActivity) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // A value of any other type throws ClassCastException here; the catch routes it to
            // onError instead of letting it escape onNext.
            val bean = t as FansAndFollowNumBean
            if (!activity.isFinishing) {
                activity.chatRoomInfo.user?.fans_num = bean.total_fans_cnt
            }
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
