// Stands in for PictureSelector's LocalMedia (com.luck.picture.lib.entity): one picked or scanned media file,
// with the fields the app reads and copies. Open, since the app subclasses it.
package com.luck.picture.lib.entity

import java.io.Serializable

/**
 * Serializable here, whereas PictureSelector's LocalMedia is Parcelable.
 */
open class LocalMedia : Serializable {
    var id: Long = 0
    var path: String = ""
    var fileName: String? = null
    var mimeType: String? = null
    var duration: Long = 0
    var width = 0
    var height = 0
    var size: Long = 0
    var chooseModel = 0
    var isCompressed = false
    var compressPath: String? = null
    var isCut = false
    var cutPath: String? = null
}
