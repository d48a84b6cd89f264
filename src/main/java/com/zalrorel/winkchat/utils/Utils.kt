/*
 * Hands out the application context from SampleApplicationLike and one Gson, which is made when
 * the object is first used and shared by every caller.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import com.google.gson.Gson
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike

/**
 * The application's context and one shared Gson.
 */
object Utils {
    private val gson = Gson()

    @JvmStatic
    fun getContext(): Context = SampleApplicationLike.getApp()

    @JvmStatic
    fun getGson(): Gson = gson
}
