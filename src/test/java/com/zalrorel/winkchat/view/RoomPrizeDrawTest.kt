/*
 * The logged-in account creates a room, opens it from the home screen and follows the prize button
 * into RoomPrizeDrawActivity. The test checks the wheel's twelve slots, a single spin, a refused
 * hundred-spin and the draw history list. Waits on a spin check rotateing as well as the shown
 * result, so results and the balance are read only once the wheel has stopped.
 */
package com.zalrorel.winkchat.view

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The room's lucky wheel: a spin costs its coins and wins a gift of the wheel, which the draw list then shows. */
@RunWith(RobolectricTestRunner::class)
class RoomPrizeDrawTest {
    @Test
    fun spinTakesItsCoinsAndListsThePrizeAndOneTooDearIsRefused() {
        AppTestHost.logIn(AppTestHost.register("13800001401", "amy"))
        val room = iPost.createChatRoom("amy's wheel", "", 0, 0, "", 0, true).blockingFirst().result
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        screen.findViewById<View>(R.id.openPrize).performClick()
        val wheel = Robolectric.buildActivity(RoomPrizeDrawActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The twelve slot labels are found through the ids itemName0 to itemName11 by name. As a
        // set they reduce to four gifts, so several slots share a gift.
        val gifts = (0..11).map { wheel.findViewById<TextView>(wheel.resources.getIdentifier("itemName$it", "id", wheel.packageName)).text.toString() }.toSet()
        assertEquals(setOf("Rose", "Heart", "Crown", "Sports car"), gifts)

        // One spin: 20 of amy's 100 coins; the wheel stops on the prize.
        wheel.findViewById<View>(R.id.bt_bg1).performClick()
        val prize = wheel.findViewById<TextView>(R.id.result_1_name)
        // Both conditions must hold: a prize name is shown and rotateing is false.
        AppTestHost.passUntil("the wheel stops on a prize") { prize.text.isNotEmpty() && !wheel.rotateing }
        assertTrue(prize.text.toString() in gifts)
        // 100 coins minus one 20-coin spin leaves 80, read as the coinValue text.
        AppTestHost.idleUntil("the balance loses a spin") { wheel.findViewById<TextView>(R.id.coinValue).text == "80" }

        // 100 spins cost 2000: refused, nothing is taken.
        wheel.findViewById<View>(R.id.bt_bg3).performClick()
        // The refused spin must also stop rotating, and afterwards the balance still reads 80.
        AppTestHost.passUntil("the refused spin ends") { !wheel.rotateing }
        assertEquals("80", wheel.findViewById<TextView>(R.id.coinValue).text)

        // The draw list: the day's title, then the one prize.
        wheel.findViewById<View>(R.id.tvList).performClick()
        AppTestHost.idleUntil("the list shows the draw") { AppTestHost.find(wheel, R.id.tvItemName).isNotEmpty() }
        // Only one tvItemName is shown, and it matches the prize text read from the wheel.
        assertEquals(listOf(prize.text.toString()), AppTestHost.shown(wheel, R.id.tvItemName))

        // Closed and opened again, the list holds the day's title and the one prize, not them twice.
        val history = wheel.findViewById<LTRecyclerView>(R.id.rvList).adapter!!
        // The row count is taken before closing, so reopening can be checked for rows added a
        // second time.
        val rows = history.itemCount
        wheel.findViewById<View>(R.id.ivClose).performClick()
        // One second of looper time lets the close finish before the list is opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        wheel.findViewById<View>(R.id.tvList).performClick()
        AppTestHost.idleUntil("the list opens again") { wheel.findViewById<View>(R.id.clList).isShown }
        assertEquals(rows, history.itemCount)
    }
}
