/*
 * Tap handler for MeFragment. It calls NearbyActivity.Builder.create for the current user and then
 * sets WriteDynamicActivity.publishIn to myDynamic. delay goes to OnPreventRepeatedClickListener.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.module.nearby.NearbyActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity.PublishIn
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity

class MeFragmentDynamicClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // A null v goes to uploadNullPointerException; nothing below reads v.
                v ?: uploadNullPointerException()
                // context!! throws if the fragment is detached. The builder receives the current
                // user id and 1.
                NearbyActivity.Builder.create(
                        fragment.context!! ,
                        UserManager.getInstance().userId , 1
                )
                // publishIn is shared static state, so myDynamic stays set for later screens until
                // something reassigns it.
                WriteDynamicActivity.publishIn = PublishIn.myDynamic
        }



}
