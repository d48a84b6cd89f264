/*
 * Picks the second language in the server's list, confirms with the title bar's right control, and
 * waits for the home screen to be started again with one of the two language extras. It then
 * checks that the app code is now zh. A screen built after the switch must show its title from the
 * server's text packet for that language.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.view.user.TeenagerSafeStateActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A language picked from the server's list becomes the app's, and the server's text packet of it is what the
 * screens then show. */
@RunWith(RobolectricTestRunner::class)
class SettingLanguageTest {
    @Test
    fun pickedLanguageShowsItsServerTexts() {
        AppTestHost.logIn(AppTestHost.register("13800002121", "amy"))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.svSettingLanguage).performClick()
        val languages = Robolectric.buildActivity(SettingLanguageActivity::class.java,
            shadowOf(settings).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("the server's languages are listed") {
            // The server lists English first and Chinese second, so the row at index 1 below is
            // Chinese.
            AppTestHost.shown(languages, R.id.tvContent) == listOf("English", "中文")
        }
        (AppTestHost.find(languages, R.id.tvContent)[1].parent.parent as View).performClick()
        // The choice is applied on this confirm, not on the row's click.
        languages.findViewById<View>(R.id.tvRight).performClick()
        // The home screen is opened again, anew if the text direction changed.
        var home: Intent? = null
        AppTestHost.idleUntil("the home screen is opened again in the new language") {
            // Started intents are drained until one carries either extra; the others are dropped,
            // and once found the intent is kept on later polls.
            home = home ?: generateSequence { shadowOf(languages).nextStartedActivity }
                .firstOrNull { it.hasExtra("reSetLanguage") || it.hasExtra("reSetLanguageAndReCreateMain") }
            home != null
        }
        assertEquals("zh", LanguageManager.getAppCode())
        // The screen is built after the switch, so it reads its texts in the new language.
        val teenager = Robolectric.buildActivity(TeenagerSafeStateActivity::class.java).setup().get()
        assertEquals("青少年模式", teenager.findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
