/*
 * Checks blocking and unblocking across two screens. Amy blocks bob from the more dialog on his
 * profile, and the follow control going hidden is taken as the block going through. The blacklist
 * screen, opened from the privacy settings, is then pulled to load the server's list, which must
 * show bob. Removing him triggers a reload, after which both the screen's data and a fresh pull
 * must be empty.
 */
package com.zalrorel.winkchat.view.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.user.UserInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.shadows.ShadowDialog

/** Blocking from a profile's more menu, then the blacklist screen of the privacy settings lists the blocked user,
 * and removing them there unblocks them: the list the server gives back is empty. */
@RunWith(RobolectricTestRunner::class)
class BlackListTest {
    @Test
    fun blockFromProfileThenUnblockFromBlacklist() {
        val amy = AppTestHost.register("13800000701", "amy", withPhoto = true)
        val bob = AppTestHost.register("13800000702", "bob", withPhoto = true)
        AppTestHost.logIn(amy)

        val profile = Robolectric.buildActivity(UserInfoActivity::class.java,
            UserInfoActivity.Builder().setAccount(bob.reg_user.userid).build(RuntimeEnvironment.getApplication()))
            .setup().get()
        // The more menu is opened only after userInfo has loaded.
        AppTestHost.idleUntil("bob's profile loads") { profile.userInfo != null }
        profile.findViewById<View>(R.id.titleRight).performClick()
        val more = ShadowDialog.getLatestDialog()
        val block = profile.getString(R.string.Privacy_BlockUser)
        // The block entry is found by its text among all TextViews under the dialog's decor view,
        // so exactly one of them may carry that string.
        texts(more.window!!.decorView).single { it.text == block }.performClick()
        val follow = profile.findViewById<LinearLayout>(R.id.llAttention)
        // llAttention turning GONE is taken as the sign that the block went through.
        AppTestHost.idleUntil("the block goes through") { follow.visibility == View.GONE }

        val privacy = Robolectric.buildActivity(SettingPrivacyActivity::class.java).setup().get()
        privacy.findViewById<View>(R.id.blacklist).performClick()
        val blackList = Robolectric.buildActivity(BlackListActivity::class.java, shadowOf(privacy).nextStartedActivity)
            .setup().get()
        val rv = blackList.findViewById<LTRecyclerView>(R.id.rv)
        assertEquals(listOf("bob"), pull(blackList))

        // There is one row, so there is one remove control.
        AppTestHost.find(blackList, R.id.tvRemove).single().performClick()
        // The wait needs both the emptied list and a stopped refresh, so it cannot pass while a
        // reload is still running.
        AppTestHost.idleUntil("the list is loaded again after the unblock") { blackList.list.isEmpty() && !rv.refreshLayout.isRefreshing }
        assertEquals(emptyList<String>(), pull(blackList))
    }

    /** Pulls the list down, which loads the server's blacklist (v1/user/getBlocked) in place of the IM black
     * list the screen opens with, and gives the names then shown. */
    private fun pull(blackList: BlackListActivity): List<String> {
        val rv = blackList.findViewById<LTRecyclerView>(R.id.rv)
        // setTopRefresh(true) starts the pull-to-refresh load as if the user had pulled the list.
        rv.setTopRefresh(true)
        AppTestHost.idleUntil("the server's blacklist is loaded") { !rv.refreshLayout.isRefreshing }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame lays the rows out
        return AppTestHost.shown(blackList, R.id.friend_item_label)
    }

    /**
     * Walks the tree depth-first and returns TextViews in child order; views that are neither
     * TextViews nor ViewGroups add nothing.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
