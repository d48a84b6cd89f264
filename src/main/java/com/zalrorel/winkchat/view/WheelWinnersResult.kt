/*
 * Turns a winners response into avatar bitmaps and announcement texts for the prize draw screen.
 * Each avatar loads on IO threads through WinnerAvatarMapper, and the results are gathered into
 * one list. Back on the main thread that list fills the activity's bitmap pool and winner pool
 * before the winner display starts; the subscription is handed to the activity and errors go to
 * ErrorReportConsumer.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.WheelWinners
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.nullSize
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WheelWinnersResult(private val observable: INetObserver, observer: INetObserver, val activity: RoomPrizeDrawActivity) : NetResult<Any?>(observer){
    override fun onSuccess(result: Any?) {
        val wheelWinners = result as WheelWinners
        if (wheelWinners.winners.nullSize() != 0) {
            // Avatar size in pixels for 22dp, passed to the mapper as both width and height.
            val dip22 = ScreenUtil.dip2px(activity, 22f)
            activity.add(
                    Observable.fromIterable(wheelWinners.winners)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .flatMap(WinnerAvatarMapper(dip22, this))
                            .toList()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { winners ->
                                        winners.forEach {
                                            // Only loaded bitmaps are cached, keyed by avatar URL;
                                            // every winner still joins winnerPool, with empty text
                                            // if loading failed.
                                            it.first.second?.let { it1 -> activity.avatarBitmapPool.put(it.first.first, it1) }
                                            activity.winnerPool.add(it.first.first to it.second)
                                        }
                                        activity.startShowWinnerPool()
                                    },
                                    ErrorReportConsumer
                            )
            )
        }
    }
}
