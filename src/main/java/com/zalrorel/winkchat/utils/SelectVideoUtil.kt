package com.zalrorel.winkchat.utils

import android.Manifest
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.zalrorel.winkchat.utils.extend.startActivityForResult

object SelectVideoUtil {
    /**
     * Asks for storage, then lets the user pick one video; [callback] gets it.
     */
    fun selectVideoByPermissionsSd(activity: FragmentActivity, callback: (LocalMedia) -> Unit) {
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnOkPermissionCallBack() {
            override fun onPermissionOk() {
                activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*")) { data ->
                    val uri = data.data ?: return@startActivityForResult
                    callback(LocalMedia().apply {
                        path = uri.toString()
                        mimeType = activity.contentResolver.getType(uri)
                        duration = VideoUtil.getMediaLength(path)
                        chooseModel = PictureMimeType.ofVideo()
                    })
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
