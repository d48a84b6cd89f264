/*
 * Switches the gift dialog to the bag tab when that tab is tapped. The shared GiftDialog holds the
 * current mode in GiftMode, and the gift, bag and package tab listeners each claim their own
 * value: 0, 1 and 2. Each one swaps the grid content, resets the quantity and restyles all three
 * tab headers.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class BagTabClickListener(val v: View?, val time:Int, delayMillis: Int, private val dialog: GiftDialog): OnPreventRepeatedClickListener(delayMillis){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // Mode 1 is the bag tab, so a tap on the tab that is already active changes nothing.
        if (dialog.GiftMode != 1) {
            dialog.GiftMode = 1
            dialog.gifView.showBags()
            // Switching tabs always sets the chosen quantity back to 1.
            dialog.findViewById<TextView>(R.id.tvNumber).text = "1"
            dialog.findViewById<TextView>(R.id.tvGiftTitle).setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vGiftTitle).setShow(false)
            dialog.findViewById<TextView>(R.id.tvBagTitle).setTextColor(dialog.color_FE6284)
            dialog.findViewById<View>(R.id.vBagTitle).setShow(true)
            dialog.findViewById<TextView>(R.id.tvPackageTitle).setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vPackageTitle).setShow(false)
            // The ivUp arrow is hidden only on this tab; the gift and package tabs show it.
            dialog.findViewById<ImageView>(R.id.ivUp).setShow(false)
        }
    }
}
