/*
 * Adapts a network observer to a Boolean network result whose only override, success, ignores the
 * value.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class NestedBooleanNetResult(val observable: INetObserver, observer: INetObserver) : NetResult<Boolean>(observer) {
    // The result is not used.
    override fun onSuccess(t: Boolean?) {
    }

}
