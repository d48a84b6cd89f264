/*
 * Checks the release check made at app start: it asks the local backend for its channel's newest
 * release. LaunchActivity stores the answer in a static updateBean, then starts the home screen.
 * The home screen shows an UpdateDialog fragment only when the release is newer than the app. Each
 * start builds a fresh launcher and home, so changing the backend's release between starts changes
 * what is offered.
 */
package com.zalrorel.winkchat.utils

import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.LaunchActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.dialog.UpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The start asks for the newest release of its channel: the installed version starts quietly, a newer one is offered. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    @Test
    fun newerReleaseIsOfferedAtTheStartAndTheInstalledOneIsNot() {
        val backend = AppTestHost.serve()
        // With this release registered as the latest, the assertion below expects no dialog.
        backend.home.release("google", 120, "1.0.7", "This version", "https://play.example/winkchat", false)
        val first = start()
        assertEquals(emptyList<UpdateDialog>(), first.get().supportFragmentManager.fragments.filterIsInstance<UpdateDialog>())
        // The first home screen is torn down, so its fragments cannot be mistaken for the second
        // start's.
        first.pause().stop().destroy()

        // A release with a higher code than the first becomes the newest.
        backend.home.release("google", 121, "1.0.8", "Faster rooms", "https://play.example/winkchat", false)
        // single() asserts that exactly one update dialog is shown.
        val offer = start().get().supportFragmentManager.fragments.filterIsInstance<UpdateDialog>().single().requireView()
        assertEquals("V 1.0.8", offer.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals("Faster rooms", offer.findViewById<TextView>(com.zalrorel.winkchat.store2.R.id.tvContent).text.toString())
    }

    /** The launcher, and the home screen it opens once the update check is answered. */
    private fun start(): ActivityController<MainHomeActivity> {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The launcher moves on only after updateBean, a static field, is set.
        AppTestHost.idleUntil("the update check is answered") { LaunchActivity.updateBean != null }
        // The home screen is built from the intent the launcher started.
        val home = Robolectric.buildActivity(MainHomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        // Idling lets the update dialog fragment be added before callers look for it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return home
    }
}
