/*
 * Permission callbacks for MyAlbumActivity's ways of adding media, plus a result handler for the
 * privacy update. Each callback acts only in onPermissionOk: it starts the picker or camera and
 * passes what comes back to the activity with the target position. handlerSelectResult is given 1
 * for a photo and 2 for a video.
 */
package com.zalrorel.winkchat.view.album

import android.content.Intent
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.extend.startActivityForResult
import com.zalrorel.winkchat.utils.getPhotoArrayList
import com.zalrorel.winkchat.utils.getSelectPhotoIntent
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.view.media.CameraXActivity

/** With storage granted, a photo picked from the gallery goes to the album at [position]. */
internal fun selectPhotoCallback(activity: MyAlbumActivity, position: Int) = object : PermissionsUtil.OnOkPermissionCallBack() {
    override fun onPermissionOk() {
        // Only the first picked photo is used; an empty pick does nothing.
        activity.startActivityForResult(activity.getSelectPhotoIntent(1)) { data ->
            getPhotoArrayList(data).firstOrNull()?.let { activity.handlerSelectResult(it, 1, position) }
        }
    }
}

/** With storage granted, a video picked from the gallery goes to the album at [position]. */
internal fun selectVideoCallback(activity: MyAlbumActivity, position: Int) = object : PermissionsUtil.OnOkPermissionCallBack() {
    override fun onPermissionOk() {
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*")) { data ->
            activity.handlerSelectVideo(data, position)
        }
    }
}

/** With storage, camera and microphone granted, a photo or video taken goes to the album at [position]. */
internal fun takePhotoOrVideoCallback(activity: MyAlbumActivity, position: Int) = object : PermissionsUtil.OnOkPermissionCallBack() {
    override fun onPermissionOk() {
        // The camera's length limits come from MyAlbumActivity's video_max_length and
        // video_min_length.
        CameraXActivity.jumpAll(activity, MyAlbumActivity.video_max_length, MyAlbumActivity.video_min_length) { isPhoto, path ->
            activity.handlerSelectResult(path, if (isPhoto) 1 else 2, position)
        }
    }
}

/**
 * The selected items are private now, the others not.
 */
internal fun setPrivateObserver(activity: MyAlbumActivity, ids: String, observer: INetObserver) = object : NetResult<Boolean>(observer) {
    override fun onSuccess(result: Boolean) {
        // Each album item's media takes its privacy from its selection state, and items without
        // media are skipped. The whole grid is then redrawn.
        AlbumManager.getInstance().getAlbums(true).forEach { it.media?.isPrivate = it.isSelected }
        activity.adapter?.notifyDataSetChanged()
    }
}
