/*
 * Handles the VIP unlock button for one media item. A debounced click logs the
 * click_vip_unlock_moment event and asks the activity to unlock the media with first argument 0.
 * The gold path in ActivePhotosUnlockOkClickListener passes 1 instead.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.minus

internal class ActivePhotosUnlockClickListener(
        adapter: ActivePhotosPagerAdapter,
        private val media: Media):OnPreventRepeatedClickListener(500) {
    private var adapter: ActivePhotosPagerAdapter? = adapter

    override fun onPreventClick(v: View?) {
        // Report a click that arrived without its view
        if (v == null) uploadNullPointerException()
        actionEvent(adapter?.activity!!,"click_vip_unlock_moment","点击对象所在页面" - "动态视图预览页")
        adapter?.activity?.unlock(0,media)
    }
}
