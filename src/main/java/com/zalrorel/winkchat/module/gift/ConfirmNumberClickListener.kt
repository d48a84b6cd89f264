/*
 * Applies the quantity typed into the custom-number dialog. It parses the text, rejects values
 * above a cap, raises values below 1 to 1, writes the result into the gift dialog's tvNumber and
 * closes the input dialog.
 */
package com.zalrorel.winkchat.module.gift

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ConfirmNumberClickListener(val v: View?,val time:Int,delayMillis: Int, private val dialog: GiftDialog, private val text: EditText, private val inputDialog: Dialog): OnPreventRepeatedClickListener(delayMillis){
    @SuppressLint("SetTextI18n")
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // Highest quantity accepted; 10000 itself is allowed.
        val maxNum = 10000

        // Empty, non-numeric or Int-overflowing text parses to null and falls back to 0, so "abc"
        // and "99999999999" both end up as 1 below.
        var number = text.text.toString().toIntOrNull()?:0
        if (number > maxNum) {
            R.string.Live_SendAtMost.showToast()
            // The input dialog stays open so the user can correct the number.
            return
        }
        if (number < 1) {
            number = 1
        }
        dialog.findViewById<TextView>(R.id.tvNumber).text = number.toString()
        inputDialog.dismiss()
    }
}
