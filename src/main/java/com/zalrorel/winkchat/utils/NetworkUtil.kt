/*
 * Reads the active network from ConnectivityManager and buckets it by transport and, for mobile,
 * by radio generation.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtil {
    /**
     * The kind of link the device is online by, as online-state events carry it: 0 none, 1 Wi-Fi,
     * 2, 3 or 4 a 2G, 3G or 4G (and later) mobile network.
     */
    @JvmStatic
    fun getNetworkTypeForLink(context: Context): Int {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // No active network, or one not yet connected, counts as 0.
        if (info == null || !info.isConnected) return 0
        // Ethernet, Bluetooth and every other non-mobile type report 1, the same as Wi-Fi.
        if (info.type != ConnectivityManager.TYPE_MOBILE) return 1
        // The 2G subtypes and the LTE and NR pair are listed; every other subtype, unknown ones
        // included, counts as 3.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> 2
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR -> 4
            else -> 3
        }
    }
}
