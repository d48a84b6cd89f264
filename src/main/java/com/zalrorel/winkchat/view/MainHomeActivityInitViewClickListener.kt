/*
 * Handles a click through OnPreventRepeatedClickListener, which receives cunt, by switching
 * MainHomeActivity to fragment index 4 and logging an "app_navigation" event.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.zalrorel.winkchat.utils.UmengEventBean
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MainHomeActivityInitViewClickListener(private val view: View?, private val time: Int,cunt:Int,val activity: MainHomeActivity) :
    OnPreventRepeatedClickListener(cunt) {

    override fun onPreventClick(v: View?) {
        // A null view is only reported; the fragment switch and event below still run.
        if (v == null) uploadNullPointerException()

        activity.switchFragmentForIndex(4)
        activity.actionEvent("app_navigation", UmengEventBean("导航名称","我的"))

    }
}
