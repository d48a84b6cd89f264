/*
 * Opens the custom-quantity input dialog from the quantity popup and then closes that popup.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View
import android.widget.PopupWindow
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class NumberInputClickListener(val v: View?, val time:Int, delayMillis: Int, private val dialog: GiftDialog, private val popupWindow: PopupWindow): OnPreventRepeatedClickListener(delayMillis){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // NumberInputDialogInitView gets the gift dialog so the input view can later report the
        // typed number back to it.
        DialogUtil.showCenterDialog4(dialog.activity,R.layout.d_input_gift_number,NumberInputDialogInitView(dialog))
        // The popup is closed only after the input dialog has been requested.
        popupWindow.dismiss()
    }
}
