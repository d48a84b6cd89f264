/*
 * Builds the adapter for the chat's other panel from three icon and label pairs, shown in the
 * order photo, call, gift.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.R

/**
 * The "other" panel under a chat's input: sending a picture, calling, and giving a gift.
 */
class P2PChatFragmentOtherPanel(val fragment: P2PChatFragment) {
    fun otherAdapter(): P2PChatFragmentOtherAdapter {
        val list = mutableListOf(
            R.mipmap.icon_photo to fragment.getString(R.string.Private_Photo),
            R.mipmap.icon_call to fragment.getString(R.string.IM_Call),
            R.mipmap.icon_gift3 to fragment.getString(R.string.Mall_Gift)
        )
        // One list serves as both the shown items and listInlined, so the tap lookup by index
        // matches the rows. The panel itself is passed in so that taps can reach its fragment.
        return P2PChatFragmentOtherAdapter(list, R.layout.item_p2p_other, list, R.layout.item_p2p_other, list, this)
    }
}
