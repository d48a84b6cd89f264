/*
 * Forwards a tap on a system tip to the item's onItemClickListener, passing tipLayout and the
 * item's message. Repeated taps within repeatTime are dropped, and a null view is reported but
 * still forwarded.
 */
package com.zalrorel.winkchat.view.msg.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SystemTipItemClickListener(private val view: View, private val time: Int, repeatTime: Int, private val item: SystemTipItem, private val tipLayout: View) :
    OnPreventRepeatedClickListener(repeatTime) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        item.onItemClickListener?.onClicked(tipLayout, item.msg)
    }
}
