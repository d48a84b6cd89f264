/*
 * Decides whether a peer client, from its system name and version string, is new enough for video
 * chat messages or games. A null value or an unlisted system allows the feature. Versions are
 * compared with String.check.
 */
package com.zalrorel.winkchat.utils

object AppVersionUtil{

    fun checkVideoChatMessage(system : String?, version : String?): Boolean {
        if (system == null || version == null) return true
        return when (system){
            "" -> if ('-' in version) version.split(*charArrayOf())[0].check("1.1.3") else version.check("1.1.3")
            "android" -> version.check("0.5.3")
            else -> true
        }
    }

    fun checkGameVer(id : Int, system : String?, version : String?): Boolean {
        // Ids above 2 are refused whatever the version.
        if (id > 2) return false
        if (system == null || version == null) return true
        return when (system){
            "" -> if ('-' in version) version.split(*charArrayOf())[0].check("1.1.3") else version.check("1.1.3")
            "android" -> version.check("0.5.6")
            else -> true
        }
    }

    fun String.check(currentVersion: String): Boolean = try {
        if (this == currentVersion) true else {
            val versionArray = split(".")
            val currentVersionArray = currentVersion.split(".")
            if (versionArray.size > currentVersionArray.size) true else if (versionArray.size < currentVersionArray.size) false else {
                (0 until versionArray.size).forEach {
                    if (versionArray[it].toIntOrNull() ?: 0 > currentVersionArray[it].toIntOrNull() ?: 0) return true
                    else if (versionArray[it].toIntOrNull() ?: 0 < currentVersionArray[it].toIntOrNull() ?: 0) return false
                }
                true
            }
        }
    } catch (e:Exception){ true }

}
