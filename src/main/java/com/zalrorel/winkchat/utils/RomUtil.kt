/*
 * Checks the device maker by comparing Build.MANUFACTURER case-insensitively.
 */
package com.zalrorel.winkchat.utils

import android.os.Build

object RomUtil {
    /**
     * Whether the device runs Xiaomi's MIUI.
     */
    fun isMiui(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
}
