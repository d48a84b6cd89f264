/*
 * Drives the meet tab with two accounts that both have photos. The first account logs in, opens
 * the tab and waits for the second account's card at the end of meetList, the top of the stack. A
 * synthetic right drag on the card RecyclerView likes that card. After the card leaves, the second
 * account logs in and finds the like both in the away summary dialog and in the datas of
 * WhoLikeMeActivity.
 */
package com.zalrorel.winkchat.view

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.alert.OffMegCountAlert
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The meet tab deals the other accounts' cards; a right swipe likes the top one, who then finds the liker among
 * its likers. */
@RunWith(RobolectricTestRunner::class)
class MeetTest {
    @Test
    fun swipedRightCardListsLikerAmongLikers() {
        val amy = AppTestHost.register("13800000301", "amy", withPhoto = true)
        val bob = AppTestHost.register("13800000302", "bob", withPhoto = true)
        AppTestHost.logIn(amy)

        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.sj).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment is found by its class name as tag. The cast throws if the tab click did not
        // add it under that tag.
        val meet = home.supportFragmentManager.findFragmentByTag(MeetFragment::class.java.name) as MeetFragment
        AppTestHost.idleUntil("bob's card is dealt on top") { meet.meetList.lastOrNull()?.name == "bob" }
        assertNull("amy is not dealt to herself", meet.meetList.find { it.id == amy.reg_user.userid })

        // A drag to the right past the threshold, as a finger does: the card flies out as a like.
        val cards = meet.requireView().findViewById<RecyclerView>(R.id.meet_rvContent)
        // Each check advances 20 ms of looper time until the last position, the top card, has a
        // view holder to receive the touch.
        AppTestHost.idleUntil("the top card is laid out") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            cards.findViewHolderForAdapterPosition(meet.meetList.size - 1) != null
        }
        val y = cards.height / 4f // on the photo, above the card's buttons
        // Twice the dp80 dimension, so the move goes well past the swipe threshold.
        val far = meet.resources.getDimension(R.dimen.dp80) * 2
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 10f + far, MotionEvent.ACTION_UP to 10f + far)) {
            // Each event uses the current uptime as both its down time and its event time, with no
            // meta state.
            val now = SystemClock.uptimeMillis()
            cards.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
        // 50 ms pass per check so that the fly-out can finish and the card can be removed from
        // meetList.
        AppTestHost.idleUntil("bob's card leaves once liked") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            meet.meetList.none { it.name == "bob" }
        }

        // bob logs in: the home screen tells him of the like that came while he was away, and his likers list amy.
        AppTestHost.logIn(bob)
        // The latest dialog must be the OffMegCountAlert, and its off_msg_count_1 field must read
        // 1, the single like.
        AppTestHost.idleUntil("the home screen tells bob of one like") {
            (ShadowDialog.getLatestDialog() as? OffMegCountAlert)?.findViewById<TextView>(R.id.off_msg_count_1)?.text == "1"
        }
        val likers = Robolectric.buildActivity(WhoLikeMeActivity::class.java).setup().get()
        AppTestHost.idleUntil("bob's likers list amy") { likers.datas.map { it.user.name } == listOf("amy") }
    }
}
