/*
 * Handles a tap on a pick-video option by closing the bottom sheet and opening the system picker
 * over videos in external media storage.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class PickVideoClickListener(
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
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            "video/*"
        )
        // The result comes back to activity's onActivityResult under request code 261, so the code
        // handling it must check that same value.
        activity.startActivityForResult(intent, 261)
    }
}
