/*
 * Follows bob from his profile screen while logged in as amy, then checks both sides: amy's
 * follows list and, after switching the session to bob, his fans list opened as a new-fans notice
 * would. Lists are read through names(), which collects the text of every tvName view under a
 * fragment's root view. The checks therefore only ask that a name be present, not where it is or
 * how often.
 */
package com.zalrorel.winkchat.view.follow

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.user.UserInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Following from a profile: the follow button, then the follower's follows list shows the
 * followed user and the followed user's fans list shows the follower. */
@RunWith(RobolectricTestRunner::class)
class FollowTest {
    @Test
    fun followFromProfileListsUserInFollows() {
        val amy = AppTestHost.register("13800000051", "amy")
        val bob = AppTestHost.register("13800000052", "bob")
        AppTestHost.logIn(amy)

        // The profile is built from the Builder's intent with bob's user id as the account.
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java,
            UserInfoActivity.Builder().setAccount(bob.reg_user.userid).build(RuntimeEnvironment.getApplication()))
            .setup().get()
        // The follow button is only checked once the screen's userInfo is set.
        AppTestHost.idleUntil("bob's profile loads") { profile.userInfo != null }
        val follow = profile.findViewById<LinearLayout>(R.id.llAttention)
        assertEquals(View.VISIBLE, follow.visibility)
        follow.performClick()
        // The button going away is taken as the follow having been accepted.
        AppTestHost.idleUntil("the follow button goes once bob is followed") { follow.visibility == View.GONE }

        val lists = Robolectric.buildActivity(FollowAndFansActivity::class.java).setup().get()
        // single() requires exactly one FollowFragment among the screen's fragments; its root view
        // is what names() walks.
        val rv = lists.supportFragmentManager.fragments.filterIsInstance<FollowFragment>().single().requireView()
        AppTestHost.idleUntil("amy's follows list shows bob") { names(rv).contains("bob") }

        // bob, on his phone, opens the fans tab as the new-fans badge does: amy is listed.
        AppTestHost.logIn(bob)
        // isOpenFans is passed as the string "1", so the screen opens on the fans list.
        val bobsLists = Robolectric.buildActivity(FollowAndFansActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FollowAndFansActivity::class.java).putExtra("isOpenFans", "1"))
            .setup().get()
        val fans = bobsLists.supportFragmentManager.fragments.filterIsInstance<FansFragment>().single().requireView()
        AppTestHost.idleUntil("bob's fans list shows amy") { names(fans).contains("amy") }
    }

    /**
     * Walks the tree depth-first: a tvName TextView gives its text, a ViewGroup joins its
     * children's names in child order, and any other view gives none.
     */
    private fun names(view: View): List<String> = when {
        view.id == R.id.tvName && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { names(view.getChildAt(it)) }
        else -> emptyList()
    }
}
