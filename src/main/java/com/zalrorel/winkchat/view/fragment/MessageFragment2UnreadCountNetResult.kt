/*
 * Shows two unread counts from a network response on MessageFragment2's numViews badges. Each
 * badge shows its number as text and is hidden when the number isn't positive.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.nullSize

class MessageFragment2UnreadCountNetResult(private val observable: INetObserver?, and: INetObserver, private val fragment: MessageFragment2) :
    NetResult<Any>(and) {
    override fun onSuccess(data: Any?) {
        // Counts map by index to numViews. Nothing changes unless nullSize is 2 for both lists.
        val ints = data as List<Int>?
        if (ints != null && nullSize(ints) == 2 && nullSize(fragment.numViews) == 2) {
            // Text is set even for a badge that will be hidden, so a count of 0 still writes "0"
            // before the view is set to GONE.
            fragment.numViews.get(0).text = ints[0].toString()
            fragment.numViews.get(1).text = ints[1].toString()
            // Zero or negative counts hide their view. For example, [3, 0] shows "3" and hides the
            // second view.
            fragment.numViews[0].visibility = if (ints[0] > 0) View.VISIBLE else View.GONE
            fragment.numViews[1].visibility = if (ints[1] > 0) View.VISIBLE else View.GONE

        }

    }


}
