/*
 * Reports whether any location provider is switched on.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.location.LocationManager

object GpsUtils {
    /**
     * Whether location is on, by satellite or by network.
     */
    fun isOPen(context: Context?): Boolean {
        // A null context or a missing location service counts as off instead of throwing.
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
