package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Teenager mode: its password, kept in the app's preferences, is what turns the mode on and off. */
@RunWith(RobolectricTestRunner::class)
class TeenagerSafeTest {
    private fun enter(screen: Activity, pwd: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.findViewById<EditText>(R.id.et_teenager_pwd).setText(pwd)
        screen.findViewById<View>(R.id.tv_pwd_confirm).performClick()
    }

    private fun stateShown(): String = Robolectric.buildActivity(TeenagerSafeStateActivity::class.java).setup().get()
        .findViewById<TextView>(R.id.tv_teenager_safe_state).text.toString()

    @Test
    fun passwordEnteredTwiceOpensTheModeAndOnlyThatPasswordClosesIt() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.getString(R.string.Teenager_SafeStateClosed), stateShown())

        val setting = Robolectric.buildActivity(TeenagerSafeSetPwdActivity::class.java).setup().get()
        enter(setting, "1234")
        enter(setting, "1234")
        assertEquals(TeenagerSafeStateActivity::class.java.name, shadowOf(setting).nextStartedActivity.component?.className)
        assertEquals(app.getString(R.string.Teenager_SafeStateOpen), stateShown())

        val closing = Robolectric.buildActivity(TeenagerSafeSetPwdActivity::class.java).setup().get()
        enter(closing, "4321")
        assertFalse(closing.isFinishing)
        assertEquals(app.getString(R.string.Teenager_SafeStateOpen), stateShown())
        enter(closing, "1234")
        assertTrue(closing.isFinishing)
        assertEquals(app.getString(R.string.Teenager_SafeStateClosed), stateShown())
    }
}
