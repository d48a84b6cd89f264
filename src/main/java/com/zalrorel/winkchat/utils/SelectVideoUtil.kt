/*
 * Picks one video with the same picker intent used for photos, with videos allowed, after storage
 * permission is granted. A content uri in the result is resolved to a file path before the
 * callback runs.
 */
package com.zalrorel.winkchat.utils

import android.Manifest
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.zalrorel.winkchat.utils.extend.startActivityForResult

object SelectVideoUtil {
    /**
     * Asks for storage, then lets the user pick one video in the media picker; [callback] gets it, with the path of
     * a file (a content uri, as the picker gives on Android 10 and later, is copied to one, which the upload reads).
     */
    fun selectVideoByPermissionsSd(activity: FragmentActivity, callback: (LocalMedia) -> Unit) {
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnOkPermissionCallBack() {
            override fun onPermissionOk() {
                // Limits the pick to 1 with withVideo true. The first result whose chooseModel is
                // video is taken; if there is none, the callback is not called.
                activity.startActivityForResult(activity.getSelectPhotoIntent(1, withVideo = true)) { data ->
                    val video = PictureSelector.obtainMultipleResult(data)
                        .firstOrNull { it.chooseModel == PictureMimeType.ofVideo() } ?: return@startActivityForResult
                    if (video.path.startsWith("content:")) {
                        // If MediaPathUtil cannot resolve the uri, the path becomes empty and the
                        // callback still runs, so callers should check for an empty path.
                        video.path = MediaPathUtil.getFilePathFromURI(activity, Uri.parse(video.path)) ?: ""
                    }
                    callback(video)
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
