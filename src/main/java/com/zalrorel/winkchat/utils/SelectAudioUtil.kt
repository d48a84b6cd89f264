/*
 * Loads all audio on the device through the picker library's LocalMediaLoader, but only from
 * onPermissionOk, after storage permission is granted. The loaded media is delivered to the
 * caller's listener.
 */
package com.zalrorel.winkchat.utils

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.model.LocalMediaLoader

object SelectAudioUtil {
    /**
     * Asks for storage, then lists the device's audio in folders for [listener].
     */
    fun getAudioDataByPermissionsSd(activity: FragmentActivity, listener: LocalMediaLoader.LocalMediaLoadListener) {
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnOkPermissionCallBack() {
            override fun onPermissionOk() {
                LocalMediaLoader(activity, PictureMimeType.ofAudio()).loadAllMedia(listener)
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
