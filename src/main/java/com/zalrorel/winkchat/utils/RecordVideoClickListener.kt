/*
 * Handles a tap on a record-video option by closing the bottom sheet and starting CameraXActivity,
 * with its result routed back to activity.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.media.CameraXActivity

class RecordVideoClickListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val activity: FragmentActivity,
    private val bottomDialog: Dialog
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        bottomDialog.dismiss()
        val intent = Intent(activity, CameraXActivity::class.java)
        // CameraXActivity receives false under take_photo_key.
        intent.putExtra("take_photo_key", false)
        // Request code 257 is the value activity's result handling must match to receive what
        // CameraXActivity returns.
        activity.startActivityForResult(intent, 257)
    }
}
