/*
 * Handles a tap on a bottom sheet's photograph option by closing the sheet and passing listener to
 * the activity's photographByPermissionsCameraAndSd, which delivers a path list and a flag.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

class PhotographClickListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val activity: BaseActivity,
    private val bottomDialog: Dialog,
    private val listener: (List<String>, Boolean) -> Unit
) : OnPreventRepeatedClickListener(interval) {
    /**
     * A null view is reported but the method does not return, so the sheet is still dismissed and
     * the camera call still runs.
     */
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        bottomDialog.dismiss()
        activity.photographByPermissionsCameraAndSd(listener)
    }
}
