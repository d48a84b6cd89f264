/*
 * Handles a tap on a gift bag's use button. It closes the bag dialog, then sends the item use
 * request for the current user on an IO thread. The result comes back on the main thread to
 * GiftBagUseObserver, which refreshes the owning adapter on success.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View

import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.bag.BagData
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

//点击使用
class GiftBagUseClickListener(
    private val view: View,
    private val time: Int,
    interval: Int,
    val owner: GiftBagDetailInit
) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        owner.adapter.giftBagDialog?.dismiss()
        val observable = iPost.itemUse(owner.item_id, UserManager.getInstance().getUserInfo().id)
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GiftBagUseObserver(owner.adapter.activity as INetObserver, owner.adapter.activity as INetObserver, this))
        // This is posted right after subscribing, so listeners hear it before the use request
        // finishes, whatever its outcome.
        RxBus2.getInstance().post(BagData().apply { kind = 0 })
    }

}
