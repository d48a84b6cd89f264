/*
 * Closes the error prompt through its owner's shared dialog holder, which submitMessage fills
 * after showing the dialog.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ErrorPromptDismissListener(private val v:View,private val time: Int,delay:Int, private val owner:ErrorPromptInitView):OnPreventRepeatedClickListener(delay){

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        owner.dialog.element?.dismiss()
    }

}
