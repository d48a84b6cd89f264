/*
 * Reacts to the one-key greet reply by dismissing the GreetClickListener's dialog on both success
 * and error. On error it runs NetResult's own error handling first and then returns false.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class GreetResultObserver(observable: INetObserver, observer: INetObserver,val owner:GreetClickListener)
    : NetResult<Boolean>(observer) {
    override fun onSuccess(result: Boolean?) {
        owner.dialog.dismiss()
    }

    override fun onError(code: Int, t: Throwable): Boolean {
        super.onError(code, t)
        owner.dialog.dismiss()
        return false
    }

    override fun onComplete() {
        super.onComplete()
    }
}
