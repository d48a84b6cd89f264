/*
 * Wraps the media picker for photos and videos. It builds the picker's intent, requests camera and
 * storage permissions, launches the picker through the result-callback startActivityForResult and
 * turns the returned media into path lists. Several extension overloads adapt the callback shape,
 * one adding a flag for whether the photo was just taken. showPhoto opens the zoomable preview
 * over whatever activity AppManager reports as current.
 */
package com.zalrorel.winkchat.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.previewlibrary.GPreviewBuilder
import com.zalrorel.winkchat.model.ShowPhoto
import com.zalrorel.winkchat.utils.extend.startActivityForResult
import com.zalrorel.winkchat.view.BaseActivity

/**
 * The picker of up to [max] photos (and videos too when [withVideo]). It crops nothing, shows no
 * camera, marks nothing picked and treats GIFs as photos, so the other settings have no effect here.
 */
@JvmOverloads
fun Context.getSelectPhotoIntent(
    max: Int, needCrop: Boolean = false, showCamera: Boolean = false, selected: List<String>? = null,
    showGif: Boolean = false, withVideo: Boolean = false
): Intent = PictureSelectorActivity.intent(this, max, withVideo)

/**
 * Same as the Context form but uses the fragment's context; requireContext throws if the fragment
 * is not attached.
 */
@JvmOverloads
fun Fragment.getSelectPhotoIntent(max: Int, needCrop: Boolean = false, showCamera: Boolean = false, selected: List<String>? = null,
    showGif: Boolean = false, withVideo: Boolean = false
): Intent = requireContext().getSelectPhotoIntent(max, needCrop, showCamera, selected, showGif, withVideo)

/**
 * The paths (or content uris) of what a picker returned in [data].
 */
fun getPhotoArrayList(data: Intent?): ArrayList<String> =
    PictureSelector.obtainMultipleResult(data).mapTo(ArrayList()) { it.path }

/**
 * Asks for the camera and storage, then lets the user pick up to [max] photos; [callback] gets
 * their paths.
 */
@JvmName("selectPhotoByPermissionsCameraAndSdFor")
fun selectPhotoByPermissionsCameraAndSd(activity: FragmentActivity, max: Int = 1, needCrop: Boolean = false, callback: (ArrayList<String>) -> Unit) {
    // Both permissions are requested together, and the picker opens only from onPermissionOk.
    PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnOkPermissionCallBack() {
        override fun onPermissionOk() {
            activity.startActivityForResult(activity.getSelectPhotoIntent(max, needCrop)) { data ->
                val photos = getPhotoArrayList(data)
                // An empty result never reaches the callback.
                if (photos.isNotEmpty()) callback(photos)
            }
        }
    }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

/**
 * Receiver form of the top-level function. Both compile to the same JVM parameters, so the JvmName
 * on the top-level one keeps them apart.
 */
fun FragmentActivity.selectPhotoByPermissionsCameraAndSd(max: Int = 1, needCrop: Boolean = false, callback: (ArrayList<String>) -> Unit) =
    selectPhotoByPermissionsCameraAndSd(this, max, needCrop, callback)

/**
 * The same pick, for a listener also told whether the photos were just taken (false here).
 */
fun FragmentActivity.selectPhotoByPermissionsCameraAndSd(max: Int = 1, needCrop: Boolean = false, listener: (List<String>, Boolean) -> Unit) =
    selectPhotoByPermissionsCameraAndSd(this, max, needCrop) { listener(it, false) }

/**
 * Asks for the camera and storage, then takes one photo; [listener] gets its path and true.
 */
fun BaseActivity.photographByPermissionsCameraAndSd(listener: (List<String>, Boolean) -> Unit) {
    // Permission is requested on this activity. Once it is granted, PictureHelper.selectFromTake
    // does the capture and its path list is passed on with true.
    PermissionsUtil.requestPermission(this, object : PermissionsUtil.OnOkPermissionCallBack() {
        override fun onPermissionOk() {
            PictureHelper.selectFromTake(this@photographByPermissionsCameraAndSd) { _, paths -> listener(paths, true) }
        }
    }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

object SelectPhotoUtil {
    /**
     * Shows the photos at [urls] full screen, from the one at [index], over the current screen.
     */
    fun showPhoto(index: Int, urls: List<String?>) {
        // With no current activity the preview is skipped without notice.
        val activity = AppManager.getAppManager().currentActivity() ?: return
        // Each url is wrapped in ShowPhoto for the preview library, which shows dot indicators. A
        // negative index is clamped to 0; an index past the end is passed on unchanged.
        GPreviewBuilder.from(activity)
            .setType(GPreviewBuilder.IndicatorType.Dot)
            .setData(urls.mapTo(ArrayList()) { ShowPhoto(it) })
            .setCurrentIndex(index.coerceAtLeast(0))
            .start()
    }
}
