/*
 * Captures an activity's window by drawing its decor view into a new ARGB_8888 bitmap.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas

object ShotUtil {
    /**
     * What [activity]'s window shows now, as a bitmap of its size.
     */
    fun shotActivity(activity: Activity): Bitmap {
        val view = activity.window.decorView
        // Width and height are kept at least 1 because createBitmap rejects a zero size, as a view
        // not yet laid out would have; such a view gives a 1x1 image.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
