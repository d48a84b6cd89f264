package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.model.http.INetObserver
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * A follow change from elsewhere updates the authors shown in a feed list.
 */
class RxBusObserver(private val fragment: FeedListFragment, private val owner: INetObserver) : Observer<FeedStateBusBean> {
    override fun onSubscribe(d: Disposable) {
        owner.add(d)
    }

    override fun onNext(t: FeedStateBusBean) {
        if (t.uid.isNotEmpty()) fragment.flushList(t.follow, t.uid)
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
