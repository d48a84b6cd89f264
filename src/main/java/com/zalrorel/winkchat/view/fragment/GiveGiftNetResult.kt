/*
 * Handles the reply to a gift-giving request: on success it posts a BagData with kind 3 on RxBus2,
 * then finishes the given activity.
 */
package com.zalrorel.winkchat.view.fragment

import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.model.beans.bag.BagData
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class GiveGiftNetResult(private val observable: INetObserver, observer: INetObserver, private val activity: FragmentActivity) : NetResult<Void>(observer){

    override fun onSuccess(result: Void?) {
        RxBus2.getInstance().post(BagData().apply { kind = 3 })
        activity.finish()
    }
}
