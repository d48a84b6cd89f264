/*
 * Turns a destination into a deep link for one of three map apps and starts it. The intent is
 * pinned with setPackage, so only that package can resolve it. isAvilible scans the installed
 * packages for an exact name match.
 */
package com.zalrorel.winkchat.module.map

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Hands a destination (name, lat, lng) to an installed map app for navigation.
 */
object MapUtil {
    const val BAIDU = "com.baidu.BaiduMap"
    const val GAODE = "com.autonavi.minimap"
    const val TENCENT = "com.tencent.map"

    /**
     * Whether the app packageName is installed.
     */
    fun isAvilible(context: Context, packageName: String): Boolean =
        context.packageManager.getInstalledPackages(0).any { it.packageName == packageName }

    /**
     * The name is URI-encoded, so characters such as | or & cannot break the query. lat and lng
     * are written as the Doubles' toString, and the link declares gcj02 coordinates and driving
     * mode.
     */
    fun goToBaiduActivity(context: Context, name: String, lat: Double, lng: Double) =
        open(context, BAIDU, "baidumap://map/direction?destination=latlng:$lat,$lng|name:${Uri.encode(name)}&coord_type=gcj02&mode=driving")

    /**
     * Gaode takes the latitude in dlat and the longitude in dlon, with the name encoded the same
     * way.
     */
    fun gaoDe(context: Context, name: String, lat: Double, lng: Double) =
        open(context, GAODE, "amapuri://route/plan/?dlat=$lat&dlon=$lng&dname=${Uri.encode(name)}&dev=0&t=0")

    /**
     * Tencent takes the coordinates as "lat,lng" in tocoord, for a driving route.
     */
    fun gotoTengxun(context: Context, name: String, lat: Double, lng: Double) =
        open(context, TENCENT, "qqmap://map/routeplan?type=drive&to=${Uri.encode(name)}&tocoord=$lat,$lng")

    /**
     * Nothing here catches the exception startActivity throws if the package cannot handle the
     * URI. The sheet only shows buttons for packages that isAvilible found.
     */
    private fun open(context: Context, packageName: String, uri: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName))
    }
}
