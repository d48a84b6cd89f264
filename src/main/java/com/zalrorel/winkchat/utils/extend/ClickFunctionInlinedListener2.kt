/*
 * Adapts a no-argument callback to OnPreventRepeatedClickListener, passing delay to that base
 * class and invoking the callback from onPreventClick.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.View

internal class ClickFunctionInlinedListener2 constructor(private val v: View,
                                      private val time: Int,
                                      delay:Int,
                                      private val function:()-> Unit): OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(view: View?) {
        if (view == null){
            uploadNullPointerException()
        }
        // This runs even after a null view is reported, because the null branch does not return.
        function()
    }
}
