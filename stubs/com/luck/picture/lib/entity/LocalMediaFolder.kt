// Stands in for PictureSelector's LocalMediaFolder: a named folder of scanned media.
package com.luck.picture.lib.entity

/**
 * PictureSelector's folder also keeps a cover path and a count; this one keeps neither.
 */
class LocalMediaFolder(var name: String) {
    var images: MutableList<LocalMedia> = ArrayList()
}
