/*
 * Checks that SettingActivity's data binding has run once the main looper idles. It also checks
 * that the title found by id is the very view of the binding's included title layout and shows
 * Profile_Setting. Finally, a bound row's click must start the account-binding screen, and the
 * title bar's back control must finish the activity.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings screen, laid out and wired through its generated binding and the included title bar's. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Test
    fun settingsShowTheirTitleAndSendBoundRowClicksToTheScreen() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java, Intent()).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // No pending bindings means the binding has run on the idled main looper.
        assertFalse(activity.mBinding.hasPendingBindings())
        val title = activity.findViewById<TextView>(R.id.title)
        // The check uses identity, not equality: the id lookup and the binding must point at the
        // same view.
        assertTrue(title === activity.mBinding.msgTitleLayout.title)
        assertEquals(activity.getString(R.string.Profile_Setting), title.text.toString())

        activity.findViewById<View>(R.id.sv_1).performClick()
        assertEquals(SettingAccountBindActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component?.className)
        // navi_back belongs to the included title bar, and its click must finish the activity.
        activity.findViewById<View>(R.id.navi_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
