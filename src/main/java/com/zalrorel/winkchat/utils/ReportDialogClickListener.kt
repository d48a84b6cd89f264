/*
 * A debounced click listener that cancels the dialog held in the shared alertDialog variable and
 * then sets it to null. It only reports a null clicked view and carries on.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ReportDialogClickListener(private  val v: View, private val time: Int, delay: Int) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?) {
        if (v == null){
            uploadNullPointerException()
        }
        if (alertDialog != null){
            alertDialog?.cancel()
        }
        alertDialog = null
    }

}
