/*
 * Receives the result of the gift bag use request; on success it calls down() on the adapter
 * reached through the click listener.
 */
package com.zalrorel.winkchat.view.adapter

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class GiftBagUseObserver(private val observable: INetObserver, observer: INetObserver, private val outer: GiftBagUseClickListener) : NetResult<Void>(observer) {

    override fun onSuccess(data: Void?) {
        outer.owner.adapter.down()
    }
}
