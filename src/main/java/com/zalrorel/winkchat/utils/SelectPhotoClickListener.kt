/*
 * Handles a tap on a select-photo option by closing the bottom sheet and then asking the activity
 * to run selectPhotoByPermissionsCameraAndSd with num, which reports the chosen paths and a flag
 * to listener.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

class SelectPhotoClickListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val activity: BaseActivity,
    private val bottomDialog: Dialog,
    private val num: Int,
    private val listener: (List<String>, Boolean) -> Unit
) : OnPreventRepeatedClickListener(interval) {
    /**
     * A null view is only reported, and the dismissal and selection still run.
     */
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        bottomDialog.dismiss()
        activity.selectPhotoByPermissionsCameraAndSd(num, listener = listener)
    }
}
