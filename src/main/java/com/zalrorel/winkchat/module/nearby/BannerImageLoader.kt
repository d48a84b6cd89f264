/*
 * Banner image callback that fits each image centered in its ImageView and loads the URL through
 * loadUrl, doing nothing when the view is null.
 */
package com.zalrorel.winkchat.module.nearby

import android.widget.ImageView

import com.zalrorel.winkchat.utils.extend.loadUrl
import com.lt.ltviewsx.lt_listener.OnImageViewLoadUrlListener

class BannerImageLoader : OnImageViewLoadUrlListener {
    override fun onLoad(
            iv: ImageView?,
            url: String?
    ) {
        iv?.scaleType = ImageView.ScaleType.FIT_CENTER
        iv?.loadUrl(url)
    }


}
