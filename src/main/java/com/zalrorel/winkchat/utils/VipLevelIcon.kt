/*
 * Shows on an ImageView the VIP badge that VIPActivity.getVipRes gives for a level, and hides the
 * view when the user is not VIP or the level has no badge.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.view.user.VIPActivity

/**
 * Shows the badge of VIP level [viplvl] when [isVip], and hides the view otherwise.
 */
fun ImageView.showVipLevelIcon(isVip: Boolean?, viplvl: Int?) {
    // A null isVip counts as not VIP, a null level counts as 0, and a resource of 0 hides the
    // view.
    val res = if (isVip == true) VIPActivity.getVipRes(viplvl ?: 0) else 0
    visibility = if (res == 0) View.GONE else View.VISIBLE
    if (res != 0) setImageResource(res)
}

/**
 * It needs its own JVM name because the extension compiles to the same Java signature.
 */
@JvmName("showVipLevelIconOf")
fun showVipLevelIcon(view: ImageView, isVip: Boolean?, viplvl: Int?) = view.showVipLevelIcon(isVip, viplvl)
