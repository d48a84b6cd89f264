/*
 * Starts the gallery, camera and video pickers for a screen. Photo paths come back through a
 * listener, by way of selectPhotoByPermissionsCameraAndSd or the result callback of the
 * startActivityForResult extension. Videos are launched with the plain request code REQUEST_VIDEO,
 * so the screen's onActivityResult must handle them. Nothing here keeps state between calls.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.utils.extend.getFileUri
import com.zalrorel.winkchat.utils.extend.startActivityForResult
import com.zalrorel.winkchat.view.BaseActivity
import java.io.File

/**
 * The photo and video choices of the app's bottom sheets: from the gallery or from the camera.
 * Videos come back to the screen's onActivityResult under [REQUEST_VIDEO].
 */
object PictureHelper {
    /**
     * The request code both video launchers use; an onActivityResult that handles videos must
     * compare the returned request code against this value.
     */
    const val REQUEST_VIDEO = 0x5101

    /**
     * Delegates to the permission-checked picker and adapts its one-argument callback to this
     * listener, which also receives the activity.
     */
    fun selectFromPhoto(activity: BaseActivity, num: Int, listener: (BaseActivity, ArrayList<String>) -> Unit) {
        selectPhotoByPermissionsCameraAndSd(activity, num) { listener(activity, it) }
    }

    /**
     * Takes one photo with the camera app into the app's cache; the listener gets its path.
     */
    fun selectFromTake(activity: BaseActivity, listener: (BaseActivity, ArrayList<String>) -> Unit) {
        // Each shot gets a new timestamped file in the external cache, or in the internal cache
        // when externalCacheDir is null.
        val file = File(activity.externalCacheDir ?: activity.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, activity.getFileUri(file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Success is judged by whether the camera wrote any bytes: a missing or empty file has
        // length 0, so the listener is skipped.
        activity.startActivityForResult(intent) {
            if (file.length() > 0) listener(activity, arrayListOf(file.absolutePath))
        }
    }

    /**
     * Any video content is accepted, and the answer goes to the activity's own result handling
     * under REQUEST_VIDEO rather than to a callback.
     */
    fun selectFromVideo(activity: FragmentActivity) {
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO)
    }

    fun selectFromTakeVideo(activity: FragmentActivity) {
        activity.startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO)
    }
}
