/*
 * Logs in a new account, opens the Me tab and checks its card against a fresh account's zero
 * counts, then clicks twenty entries in turn and compares the simple class names of the screens
 * they start with an expected list in the same order. Five of those intents are then built into
 * activities to check they stay open. entries, screens and the indices in the last loop must stay
 * aligned: adding an entry means adding its screen at the same place and moving any index after
 * it.
 */
package com.zalrorel.winkchat.view.fragment

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Me tab: its card shows the account as the server counts it, and each entry opens its screen. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    @Test
    fun cardShowsTheAccountAndEachEntryOpensItsScreen() {
        val gus = AppTestHost.register("13800001801", "gus")
        AppTestHost.logIn(gus)
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.wd).performClick()
        val id = gus.reg_user.userid
        // The card counts as loaded once user_id shows "ID " followed by the account's user id.
        AppTestHost.idleUntil("the card shows gus") { home.findViewById<TextView>(R.id.user_id)?.text == "ID $id" }
        // A new account has no follows and no fans, and the spacing between the two counts is part
        // of the expected text.
        assertEquals("Attention:0     Fans:0", home.findViewById<TextView>(R.id.numbers).text.toString())
        assertEquals("0", home.findViewById<TextView>(R.id.album_value).text.toString())

        val level = home.findViewById<UserInfoView>(R.id.nick_name)
        // The level coin and charm entries are fields of the UserInfoView under nick_name, not
        // views looked up by id on the home screen.
        val entries = listOf(home.findViewById(R.id.avatar_small), level.flLevelCoin, level.flLevelCharm,
            home.findViewById(R.id.edit_info), home.findViewById(R.id.vip_item), home.findViewById(R.id.wallet_item),
            home.findViewById(R.id.profit_item), home.findViewById(R.id.mall_item), home.findViewById(R.id.vPackage),
            home.findViewById(R.id.invite_item), home.findViewById(R.id.certification_item),
            home.findViewById(R.id.faq_item), home.findViewById(R.id.feedback_item), home.findViewById(R.id.us_item),
            home.findViewById(R.id.setting_item), home.findViewById(R.id.dynamic), home.findViewById(R.id.task),
            home.findViewById<View>(R.id.numbers), home.findViewById(R.id.album), home.findViewById(R.id.service_item))
        // Each entry is clicked and waited on alone; the started list is cleared first, so the
        // intent popped after the wait is the one that entry started.
        val opened = entries.map { entry ->
            shadowOf(home).clearNextStartedActivities()
            entry.performClick()
            AppTestHost.idleUntil("an entry opens a screen") { shadowOf(home).peekNextStartedActivity() != null }
            shadowOf(home).nextStartedActivity
        }
        // Only the part after the last dot is compared, so the expected list holds simple class
        // names.
        val screens = opened.map { it.component!!.className.substringAfterLast('.') }
        assertEquals(listOf("UserInfoActivity", "HtmlActivity", "HtmlActivity", "UserInfoEditActivityNew",
            "VIPActivity", "MyWalletActivity", "MyProfitActivity", "MallActivity", "MyPackageActivity", "HtmlActivity",
            "CertificationActivity", "HtmlActivity", "UserFeedbackActivity", "AboutMeActivity", "SettingActivity",
            "NearbyActivity", "TaskCenterActivity", "FollowAndFansActivity", "MyAlbumActivity", "P2PChatActivity"), screens)
        // The avatar opens the account's own profile, with its user id under ACCOUNT_KEY.
        assertEquals(id, opened[0].getStringExtra(UserInfoActivity.ACCOUNT_KEY))
        // Customer service is a chat with the account the server names for it.
        assertTrue(opened.last().getBooleanExtra("IS_CS", false))
        assertEquals("Customer Service", opened.last().getStringExtra("sessionName"))
        // The entries' screens open as started.
        for (i in listOf(0, 3, 15, 17, 18)) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(opened[i].component!!.className) as Class<Activity>
            // Each is built from its captured intent, and a screen that finishes itself during
            // setup fails with its simple name as the message.
            assertTrue(screens[i], !Robolectric.buildActivity(screen, opened[i]).setup().get().isFinishing)
        }
    }
}
