package com.zalrorel.winkchat.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.PictureSelector
import com.previewlibrary.GPreviewBuilder
import com.zalrorel.winkchat.model.ShowPhoto
import com.zalrorel.winkchat.utils.extend.startActivityForResult
import com.zalrorel.winkchat.view.BaseActivity

/**
 * The system's picker of up to [max] photos (and videos too when [withVideo]). The picker crops,
 * shows no camera, marks nothing picked and treats GIFs as photos, so the other settings have no
 * effect here.
 */
@JvmOverloads
fun Context.getSelectPhotoIntent(
    max: Int, needCrop: Boolean = false, showCamera: Boolean = false, selected: List<String>? = null,
    showGif: Boolean = false, withVideo: Boolean = false
): Intent = Intent(Intent.ACTION_GET_CONTENT).apply {
    addCategory(Intent.CATEGORY_OPENABLE)
    if (withVideo) {
        type = "*/*"
        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
    } else {
        type = "image/*"
    }
    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1)
}

@JvmOverloads
fun Fragment.getSelectPhotoIntent(max: Int, needCrop: Boolean = false, showCamera: Boolean = false, selected: List<String>? = null,
    showGif: Boolean = false, withVideo: Boolean = false
): Intent = requireContext().getSelectPhotoIntent(max, needCrop, showCamera, selected, showGif, withVideo)

/**
 * The paths (or content uris) of what a picker returned in [data].
 */
fun getPhotoArrayList(data: Intent?): ArrayList<String> {
    val picked = PictureSelector.obtainMultipleResult(data)
    if (picked.isNotEmpty()) return picked.mapTo(ArrayList()) { it.path }
    val list = ArrayList<String>()
    val clip = data?.clipData
    if (clip != null) {
        for (i in 0 until clip.itemCount) list.add(clip.getItemAt(i).uri.toString())
    } else {
        data?.data?.let { list.add(it.toString()) }
    }
    return list
}

/**
 * Asks for the camera and storage, then lets the user pick up to [max] photos; [callback] gets
 * their paths.
 */
@JvmName("selectPhotoByPermissionsCameraAndSdFor")
fun selectPhotoByPermissionsCameraAndSd(activity: FragmentActivity, max: Int = 1, needCrop: Boolean = false, callback: (ArrayList<String>) -> Unit) {
    PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnOkPermissionCallBack() {
        override fun onPermissionOk() {
            activity.startActivityForResult(activity.getSelectPhotoIntent(max, needCrop)) { data ->
                val photos = getPhotoArrayList(data)
                if (photos.isNotEmpty()) callback(photos)
            }
        }
    }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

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
        val activity = AppManager.getAppManager().currentActivity() ?: return
        GPreviewBuilder.from(activity)
            .setType(GPreviewBuilder.IndicatorType.Dot)
            .setData(urls.mapTo(ArrayList()) { ShowPhoto(it) })
            .setCurrentIndex(index.coerceAtLeast(0))
            .start()
    }
}
