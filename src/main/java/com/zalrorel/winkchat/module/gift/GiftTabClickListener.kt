/*
 * Switches the gift dialog back to the gift tab, which is mode 0. It shares GiftDialog.GiftMode
 * with the bag and package tab listeners and makes the same kind of changes: new grid content,
 * quantity reset to 1 and all three tab headers restyled.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class GiftTabClickListener(val v: View?, val time:Int, delayMillis: Int, private val dialog: GiftDialog): OnPreventRepeatedClickListener(delayMillis){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // A repeat tap on the active gift tab leaves the grid and the chosen quantity as they are.
        if (dialog.GiftMode != 0) {
            dialog.GiftMode = 0
            dialog.gifView.showGifts()
            dialog.findViewById<TextView>(R.id.tvNumber).text = "1"
            dialog.findViewById<TextView>(R.id.tvGiftTitle).setTextColor(dialog.color_FE6284)
            dialog.findViewById<View>(R.id.vGiftTitle).setShow(true)
            dialog.findViewById<TextView>(R.id.tvBagTitle).setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vBagTitle).setShow(false)
            dialog.findViewById<TextView>(R.id.tvPackageTitle).setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vPackageTitle).setShow(false)
            // The ivUp arrow shows on this tab and the package tab but is hidden on the bag tab.
            dialog.findViewById<ImageView>(R.id.ivUp).setShow(true)
        }
    }
}
