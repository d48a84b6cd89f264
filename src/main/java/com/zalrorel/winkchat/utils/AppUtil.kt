/*
 * Gathers device and display facts and sends hashed device identifiers. getVirtualBarHeight
 * compares real and usable display heights, then keeps that gap only when isFullScreen or
 * hasDeviceNavigationBar say a bar is shown. upLoadAndroidIds hashes the Android ID and IMEI with
 * MD5 and posts them with the OAID through PostRequest.androidid. It takes the OAID from
 * CacheManager or waits for the identifier SDK, and caches any new value under "oaid". getCPUABI
 * and x86 compute once and keep the result in private fields.
 */
package com.zalrorel.winkchat.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.core.app.ActivityCompat

import com.bun.miitmdid.core.IIdentifierListener
import com.bun.miitmdid.core.JLibrary
import com.bun.miitmdid.core.MdidSdkHelper
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.BaseBindActivity

object AppUtil {
    private var CPUABI: String? = null
    /**
     * Empty until loaded from CacheManager or set by the identifier SDK callback in
     * upLoadAndroidIds.
     */
    var oaid = ""
    /**
     * Only membership is tested, through isForceLoginChannel, so order and repeats here have no
     * effect.
     */
    private val forceLoginChannels = arrayOf("winkchat", "vivo", "","yingyongbao","","","","baidu","oppo","","google")
    //获取虚拟按键的高度
    fun getVirtualBarHeight(context: Context): Int {
        var vh = 0
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val dm = DisplayMetrics()
        try {
            // getRealMetrics is reached by reflection; the real height includes the bar and
            // display.height does not, so 2340 - 2208 gives vh = 132. On any failure vh stays 0.
            val c = Class.forName("android.view.Display")
            val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, dm)
            vh = dm.heightPixels - display.height
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // When RomUtil.isMiui() is true the height is kept only while force_fsg_nav_bar is 0;
        // otherwise it is kept only when real and usable heights differ.
        if (RomUtil.isMiui()){
            vh = if (!isFullScreen(context)) vh else 0
        } else {
            vh = if (hasDeviceNavigationBar(context)) vh else 0
        }
        return vh
    }

    @SuppressLint("PrivateApi")
    private fun isFullScreen(ctx: Context): Boolean {
        // A missing setting reads as the default 0, which counts as not full screen.
        return Settings.Global.getInt(ctx.contentResolver, "force_fsg_nav_bar", 0) != 0
    }

    @SuppressLint("PrivateApi")
    fun hasDeviceNavigationBar(context: Context): Boolean {
        // The cast requires an Activity, or it throws ClassCastException; getVirtualBarHeight
        // passes its context straight through on this path.
        val windowManager =
            (context as Activity).windowManager
        val d = windowManager.defaultDisplay
        val realDisplayMetrics = Point()
        val displayMetrics = Point()
        d.getSize(displayMetrics)
        d.getRealSize(realDisplayMetrics)
        val realHeight = realDisplayMetrics.y
        val displayHeight = displayMetrics.y
        // getRealSize counts the whole screen and getSize leaves out system decorations, so any
        // gap is taken as a bar.
        return realHeight != displayHeight
    }

    fun dismissKeyguard(activity: Activity) {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // These flags show the activity above the lock screen, dismiss a non-secure keyguard and
        // turn the screen on and keep it on.
        activity.window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        BaseBindActivity.setTran(activity)
    }

    fun upLoadAndroidIds() {
        val androidId0 = android.provider.Settings.System.getString(SampleApplicationLike.getApp().contentResolver, android.provider.Settings.System.ANDROID_ID)
        val androidId = MD5.getStringMD5(androidId0)
        val imei = MD5.getStringMD5(getIMEI(SampleApplicationLike.getApp()))
        // A cached OAID from an earlier run lets the upload go out at once, without starting the
        // SDK.
        CacheManager.get("oaid").let {
            if (!it.isNullOrEmpty())
            AppUtil.oaid = it
        }
        // The upload reads oaid only when invoked, so each path sends whatever OAID has arrived by
        // then.
        val upLoad = {
            PostRequest.androidid(androidId, imei, oaid, null)
        }
        // Without an OAID, a 20000 ms timer still sends the upload, so a slow or silent SDK does
        // not hold it back.
        if (oaid.isNotEmpty()) upLoad.invoke()
        else {
            // Upload anyway if the OAID does not arrive in time
            HandlerPool.postDelayed(20000L, "upLoadAndroidIds") {
                upLoad.invoke()
            }
            try {
                // Any Throwable from InitEntry or InitSdk falls back to uploading without an OAID.
                JLibrary.InitEntry(SampleApplicationLike.getApp())
                val idListener = IIdentifierListener { _, supplier ->
                    if (supplier == null){
                        upLoad.invoke()
                        return@IIdentifierListener
                    }
                    try {
                        supplier.apply {
                            shutDown()
                            // A null OAID becomes an empty string, and only a non-empty one is
                            // cached for later runs.
                            AppUtil.oaid = getOAID() ?: ""
                            if (AppUtil.oaid.isNotEmpty())CacheManager.put("oaid", AppUtil.oaid)
                            upLoad.invoke()
                        }
                    } catch (e: Throwable){ upLoad.invoke() }
                }
                MdidSdkHelper.InitSdk(SampleApplicationLike.getApp(), true, idListener)
            } catch (e: Throwable) { upLoad.invoke() }
        }
    }

    private fun getIMEI(context: Context): String {
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .run {
                    if (ActivityCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_PHONE_STATE
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        // This is a non-local return that leaves getIMEI from inside run, yielding
                        // an empty string when READ_PHONE_STATE is missing.
                        return ""
                    } else {
                        this.deviceId
                    }
                }?.let {
                    if (it.isEmpty()) "" else it
                } ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Evaluated on every read, so a change in UpdateUtil.getChannel() shows at once.
     */
    val isForceLoginChannel
        get() = forceLoginChannels.contains(UpdateUtil.getChannel())

    /**
     * Builds the list once; SUPPORTED_ABIS of arm64-v8a and armeabi-v7a gives
     * "arm64-v8a,armeabi-v7a," with a trailing comma.
     */
    fun getCPUABI(): String? {
        if (CPUABI == null) {
            val abis: MutableList<String> = ArrayList()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (s in Build.SUPPORTED_ABIS) {
                    abis.add(s)
                }
            } else {
                abis.add(Build.CPU_ABI)
                abis.add(Build.CPU_ABI2)
            }

            val sb = StringBuilder()
            for (s in abis) {
                sb.append(s).append(',')
            }
            CPUABI = sb.toString()
        }
        return CPUABI
    }

    /**
     * Cache with three states: -1 not yet computed, 1 true, 0 false.
     */
    private var x86 = -1
    fun x86(): Boolean {
        if (x86 == -1) {
            val abi = getCPUABI()
            x86 = if (abi != null && abi.contains("")) 1 else 0
        }
        return x86 == 1
    }
}
