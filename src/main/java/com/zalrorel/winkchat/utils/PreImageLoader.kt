/*
 * Adapts Glide to the preview library's IZoomMediaLoader, so the full-screen viewer loads each
 * image path into its ImageView through Glide.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.previewlibrary.IZoomMediaLoader

/**
 * Loads each picture of the full-screen preview with Glide.
 */
class PreImageLoader : IZoomMediaLoader {
    override fun displayImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}
