/*
 * Receives the gallery picker's result for CameraXActivity and sends the first picked item into
 * the same preview flow used for captured media. An image goes to handlerPhoto, and any other type
 * goes to setTheVideoPath. A null or empty selection does nothing.
 */
package com.zalrorel.winkchat.view.media

import android.content.Intent
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

internal object SelectPhotoResultHandler : (CameraXActivity, Intent?) -> Unit {
    override fun invoke(activity: CameraXActivity, intent: Intent?) {
        val selectMedia = PictureSelector.obtainMultipleResult(intent)
        if (selectMedia.isNullOrEmpty().not()) {
            val item = selectMedia[0]
            if (PictureMimeType.eqImage(item.mimeType)) {
                // Prefers the compressed file, then the cropped one, then the original; a null
                // path becomes an empty string.
                val path = if (item.isCompressed) {
                    item.compressPath
                } else {
                    if (item.isCut) {
                        item.cutPath
                    } else {
                        item.path
                    }
                }
                activity.handlerPhoto(path ?: "")
            } else {
                val path = if (item.isCompressed) {
                    item.compressPath
                } else {
                    if (item.isCut) {
                        item.cutPath
                    } else {
                        item.path
                    }
                }
                activity.setTheVideoPath(path ?: "")
            }
        }
    }
}
