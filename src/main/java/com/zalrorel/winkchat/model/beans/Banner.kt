/*
 * photo starts as an empty Photo rather than null.
 */
package com.zalrorel.winkchat.model.beans

/**
 * A banner picture; url is the jump target that BannerUtils opens.
 */
class Banner {
    var photo: Photo = Photo()
    var url: String? = null
}
