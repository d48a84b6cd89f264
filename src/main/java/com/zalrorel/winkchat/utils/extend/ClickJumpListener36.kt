/*
 * Launches the target Activity from onPreventClick. A null clicked view is reported, and then an
 * explicit Intent is built, passed to initIntent, optionally marked single-top, and started.
 */
package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

internal class ClickJumpListener36 constructor(private val v: View,
                                 private val time: Int,
                                 delay:Int,
                                 private val thisClickJump:View,
                                 private val initIntent: (Intent) -> Unit,
                                 private val isAddSingleTopFlag:Boolean,
                                 private val target: Class<out Activity>
) :
    OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(view: View?) {
        if (view == null){
            uploadNullPointerException()
        }
        // The launch Context comes from thisClickJump rather than the clicked view, so the launch
        // still happens after a null view is reported; a null or non-Context value makes this cast
        // throw.
        val activity = thisClickJump.activity as Context
        val intent = Intent(activity, target)
        initIntent(intent)
        if (isAddSingleTopFlag){
            //加模式栈
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        activity.startActivity(intent)
    }
}
