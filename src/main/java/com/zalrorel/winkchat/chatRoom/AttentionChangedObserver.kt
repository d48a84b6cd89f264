/*
 * A leaderboard page subscribes this observer with the same header, list, adapter and date type it
 * used for its first load, so each event repeats that load.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * After a follow, one page of a leaderboard loads again, so that its podium and rows show the new
 * follow states. The subscription ends with subscriber's requests.
 */
class AttentionChangedObserver(
    private val subscriber: INetObserver,
    private val outer: AllRankListItemFragment,
    private val headerView: View,
    private val items: List<AllRankItemBean>,
    private val adapter: BaseLtAdapterOneType<AllRankItemBean>,
    private val dateType: Int,
    private val listView: LTRecyclerView
) : Observer<AttentionChangedEvent> {

    override fun onSubscribe(d: Disposable) {
        // Handing the Disposable over at once ties the subscription's end to subscriber. Without
        // it, this observer and the views it holds would outlive the page.
        subscriber.add(d)
    }

    override fun onNext(t: AttentionChangedEvent) {
        // The event carries nothing, so any follow made on any screen reloads this page in full.
        outer.getDataAndRefreshView(headerView, items, adapter, dateType, listView)
    }

    override fun onError(e: Throwable) {
        // Under RxJava's contract an error ends the subscription, so later follows no longer
        // reload this page. The error is only reported here.
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {
    }
}
