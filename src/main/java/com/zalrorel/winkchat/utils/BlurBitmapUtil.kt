package com.zalrorel.winkchat.utils

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BlurBitmapUtil {
    /**
     * [bitmap] blurred by [radius] (at most 25), worked on a copy scaled by [scale] for speed.
     */
    @JvmStatic
    @JvmOverloads
    fun blurBitmap(context: Context, bitmap: Bitmap, radius: Float, scale: Float = 1f): Bitmap {
        val width = (bitmap.width * scale).toInt().coerceAtLeast(1)
        val height = (bitmap.height * scale).toInt().coerceAtLeast(1)
        val input = Bitmap.createScaledBitmap(bitmap, width, height, false)
        val output = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
        val rs = RenderScript.create(context)
        try {
            val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            val inAlloc = Allocation.createFromBitmap(rs, input)
            val outAlloc = Allocation.createFromBitmap(rs, output)
            blur.setRadius(radius.coerceIn(0.1f, 25f))
            blur.setInput(inAlloc)
            blur.forEach(outAlloc)
            outAlloc.copyTo(output)
        } finally {
            rs.destroy()
        }
        return output
    }
}
