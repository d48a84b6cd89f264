/*
 * A function object taking the selected page; index holds 0 until the first selection arrives.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.model.beans.MediaSlice

/**
 * Told the page of the profile header banner that is shown; keeps it as [index], the media of
 * [mediaSlice] that the header now shows.
 */
class PhotoSwitcher(private val activity: UserInfoActivity,
                    private val mediaSlice: MediaSlice) : (Int) -> Unit {
    var index = 0

    override fun invoke(position: Int) {
        index = position
    }
}
