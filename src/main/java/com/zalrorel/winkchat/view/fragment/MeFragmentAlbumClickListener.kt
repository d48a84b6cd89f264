/*
 * Handles a tap on MeFragment's album entry by calling MeFragment.jumpAlbumActivity and then
 * logging an event. delay goes to OnPreventRepeatedClickListener.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MeFragmentAlbumClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // A null v goes to uploadNullPointerException; nothing below reads v.
                v ?: uploadNullPointerException()
                // Navigation happens first, then "btn_enter_photo" is logged; the event is skipped
                // when context is null.
                fragment.jumpAlbumActivity()
                fragment.context?.actionEvent("btn_enter_photo")
        }



}
