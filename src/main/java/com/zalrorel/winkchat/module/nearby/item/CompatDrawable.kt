package com.zalrorel.winkchat.module.nearby.item

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * The drawable id in this context's theme.
 */
fun Context.compatDrawable(id: Int): Drawable? = ContextCompat.getDrawable(this, id)
