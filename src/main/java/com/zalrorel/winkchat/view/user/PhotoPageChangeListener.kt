/*
 * Banner page listener in which only onPageSelected acts, passing the new position to
 * PhotoSwitcher.invoke. Scroll progress and scroll state are ignored.
 */
package com.zalrorel.winkchat.view.user

import com.youth.banner.listener.OnPageChangeListener

/**
 * Hands each page the header banner selects on to the switcher.
 */
class PhotoPageChangeListener(private val photoSwitcher: PhotoSwitcher) : OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        photoSwitcher.invoke(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
