/*
 * Builds the navigation sheet from a fixed table that maps each button id to a map app package and
 * its click listener. MapUtil.isAvilible decides which buttons show, and the cancel listener
 * depends on which sheet layout was inflated.
 */
package com.zalrorel.winkchat.module.map

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView

/**
 * Fills the navigation sheet: with a map app installed (has), one button for each installed app
 * and a cancel; otherwise only the cancel of the "no map app" sheet.
 */
class AmapMapNavInitView(private val activity: AmapMapActivity, private val has: Boolean) : InitView {
    override fun initView(view: View) {
        // Without an app only tv_cancel is bound, to MapNavNoAppDismissListener, which also clears
        // activity.dialog.
        if (!has) {
            view.findViewById<View>(R.id.tv_cancel).setOnClickListener(MapNavNoAppDismissListener(activity))
            return
        }
        mapOf(
            R.id.tv_baidu to (MapUtil.BAIDU to MapNavBaiduListener(activity)),
            R.id.tv_gaode to (MapUtil.GAODE to MapNavGaodeListener(activity)),
            R.id.tv_tencent to (MapUtil.TENCENT to MapNavTencentListener(activity))
        ).forEach { (id, app) ->
            view.findViewById<View>(id).run {
                // Visibility is worked out again on every call, and the listener is set whether
                // the button shows or not.
                visibility = if (MapUtil.isAvilible(activity, app.first)) View.VISIBLE else View.GONE
                setOnClickListener(app.second)
            }
        }
        // The sheet with apps uses a different cancel listener from the no-app sheet.
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener(MapNavDismissListener(activity))
    }
}
