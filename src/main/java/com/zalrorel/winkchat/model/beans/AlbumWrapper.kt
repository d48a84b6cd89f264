/*
 * Mutable state of one album entry, changed in place by AlbumManager.
 */
package com.zalrorel.winkchat.model.beans

/**
 * One album slot: the uploaded media, or a local file still waiting for or in upload.
 */
class AlbumWrapper {
    @JvmField var media: Media? = null
    /**
     * Index in AlbumManager.getAlbums(false), which upload turns into a server slot.
     */
    @JvmField var position: Int = 0
    /**
     * 2 marks a video; any other value is uploaded as a photo.
     */
    @JvmField var type: Int = 0
    @JvmField var uploadPath: String? = null
    @JvmField var waitUpload: Boolean = false
    @JvmField var isUploading: Boolean = false
    @JvmField var uploadProgress: Int = 0
    @JvmField var uploadFail: Boolean = false
    @JvmField var isSelected: Boolean = false
    @JvmField var isDeleted: Boolean = false
}
