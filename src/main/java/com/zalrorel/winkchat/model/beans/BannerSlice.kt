/*
 * Banners of one scene, with last_modified at 0 until the server sets it.
 */
package com.zalrorel.winkchat.model.beans

/**
 * The banners of a scene; last_modified is handed back on the next request.
 */
class BannerSlice {
    var banners: ArrayList<Banner>? = null
    var last_modified: Int = 0
}
