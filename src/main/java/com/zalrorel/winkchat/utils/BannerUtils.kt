package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object BannerUtils {
    /**
     * Opens a banner's link: a web page in the app's web screen, any other link with whatever
     * handles it.
     */
    fun jump(url: String?, activity: Activity?) {
        if (url.isNullOrEmpty() || activity == null) return
        if (url.startsWith("http")) {
            jumpWebViewActivity(activity, "", url)
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
    }
}
