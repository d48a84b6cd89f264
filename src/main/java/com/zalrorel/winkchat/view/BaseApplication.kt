/*
 * Application entry point that hands start-up to SampleApplicationLike and keeps a few static
 * flags that screens read and write across activities.
 */
package com.zalrorel.winkchat.view

import android.app.Application
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.view.settings.SettingPrivacyActivity

/**
 * The application the manifest names. Its start-up is SampleApplicationLike's onCreate, which it
 * runs as written; it also holds the app-wide flags that screens share.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs after the framework's own Application set-up and passes this instance, so the
        // start-up code works on the live application.
        SampleApplicationLike(this).onCreate()
    }

    companion object {
        /** Set while a seat layout change is pending; a seat tap then asks before opening the mic. */
        @JvmStatic
        var mSeatLayout = false

        /** The 1-based seat last asked for. */
        @JvmStatic
        var mIndex = 0

        /** Closes the privacy settings screen once its chat records are cleared. */
        fun finishSpAcyivity() {
            // Does nothing when the privacy screen isn't open. A found screen hides its loading
            // only if it is a BaseActivity, and then finishes either way.
            AppManager.getAppManager().findActivity(SettingPrivacyActivity::class.java)?.let {
                (it as? BaseActivity)?.newHideLoading()
                it.finish()
            }
        }
    }
}
