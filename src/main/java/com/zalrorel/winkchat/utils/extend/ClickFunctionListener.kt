/*
 * A repeated-click filter that runs a function with no arguments, using delay as the least
 * interval between clicks that are passed on.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.View

internal class ClickFunctionListener constructor(private val v: View, private val time: Int, delay:Int, private val function:()-> Unit): OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(view: View?) {
        // A null view is reported, yet function() still runs afterwards.
        if (view == null){
            uploadNullPointerException()
        }
        function()
    }
}
