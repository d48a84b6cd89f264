/*
 * Top-level helpers callable from Java: checkBrowser reports whether the PackageManager knows a
 * package. The version getters return fixed values, and getVersionCode also stores 120 in
 * versionCode.
 */
@file:JvmName("AppUtilKt")

package com.zalrorel.winkchat.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

var versionCode = -1
var versionName = "1.0.7"
fun Context.checkBrowser(packageName : String) :Boolean{
    return if (TextUtils.isEmpty(packageName))false else try {
        packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
        true
    } catch (e: PackageManager.NameNotFoundException) { false }
}

@JvmName("checkBrowserOn")
fun checkBrowser(context: Context, packageName: String) = context.checkBrowser(packageName)

fun Context.getVersionCode() = 120.apply {
    versionCode = this
}

fun Context.getVersionName() = versionName
