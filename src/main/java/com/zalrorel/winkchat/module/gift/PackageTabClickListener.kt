/*
 * Switches the gift dialog to the package tab, which is mode 2. Besides the grid swap, the
 * quantity reset and the header restyling done by the other tab listeners, it stores gift_package
 * as false in the RED preferences file and hides vRed.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.writeSP
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class PackageTabClickListener(val v: View?, val time:Int, delayMillis: Int, private val dialog: GiftDialog): OnPreventRepeatedClickListener(delayMillis){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // This guard also keeps the preference write below to the first tap that actually changes
        // the tab.
        if (dialog.GiftMode != 2) {
            dialog.GiftMode = 2
            dialog.gifView.showPackages()
            dialog.findViewById<TextView>(R.id.tvNumber).text = "1"
            (SPFileName.RED).writeSP("gift_package" to false)
            dialog.findViewById<View>(R.id.vRed).setShow(false)
            dialog.findViewById<TextView>(R.id.tvGiftTitle).setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vGiftTitle).setShow(false)
            dialog.findViewById<TextView>(R.id.tvBagTitle).setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vBagTitle).setShow(false)
            dialog.findViewById<TextView>(R.id.tvPackageTitle).setTextColor(dialog.color_FE6284)
            dialog.findViewById<View>(R.id.vPackageTitle).setShow(true)
            dialog.findViewById<ImageView>(R.id.ivUp).setShow(true)
        }
    }
}
