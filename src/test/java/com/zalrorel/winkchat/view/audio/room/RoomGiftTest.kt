/*
 * Runs a whole-room gift through the real room screen and checks both sides of the exchange. amy
 * creates a room and bob enters it without taking a seat. amy then sends a rose and a crown
 * through the gift panel. The test checks the rose's names in the room and amy's remaining coins,
 * checks that the crown leaves her wallet unchanged, and checks bob's diamonds. The send helper
 * drives the panel the same way each time, and pause lets queued main-thread work run between
 * taps.
 */
package com.zalrorel.winkchat.view.audio.room

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.view.MainHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Gifting in a room: with nobody on the seats a gift goes to the whole room, its price out of the sender's coins. */
@RunWith(RobolectricTestRunner::class)
class RoomGiftTest {
    @Test
    fun giftToTheWholeRoomTakesItsPriceAndShowsInTheRoomAndOneTooDearIsRefused() {
        val amy = AppTestHost.register("13800001431", "amy")
        val bob = AppTestHost.register("13800001432", "bob")
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's party", "", 0, 0, "", 0, true).blockingFirst().result
        AppTestHost.logIn(bob)
        // bob enters through the API only and takes no seat, so the seats stay empty and bob is
        // the only other member the whole-room gift can reach. That is why the room then shows him
        // as the receiver.
        iPost.getRoomEnterData(room.roomid.toString(), false, "").blockingFirst()

        AppTestHost.logIn(amy)
        // The room screen is opened from a fully set-up home activity, and it is reached through
        // AppTestHost.openRoom with the room that was just created.
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        val screen = AppTestHost.openRoom(home, room)
        send(screen, "Rose")
        AppTestHost.idleUntil("the room shows amy's rose to bob") {
            screen.findViewById<TextView>(R.id.from_nick).text == "amy" && screen.findViewById<TextView>(R.id.to_nick).text == "bob"
        }
        // Here the coin count is read from the locally held user info, as the string "90". The
        // checks below ask the server's wallet, which returns it as the number 90.
        assertEquals("90", UserManager.getInstance().userInfo.coin)

        // The crown costs 520 of amy's 90 coins: refused, nothing is taken.
        send(screen, "Crown")
        pause()
        // The wallet comes from the server, not from the cached user info, so this shows that no
        // coins were taken on the server side either.
        assertEquals(90, iPost.wallet.blockingFirst().result.coin)
        // bob earned the rose's charm as diamonds.
        AppTestHost.logIn(bob)
        // The wallet call returns the logged-in user's figures, so bob is logged in first. The 10
        // matches the rose's charm that RoomPkTest counts as a PK score.
        assertEquals(10, iPost.wallet.blockingFirst().result.diamond)
    }

    /** The room's gift button, then the gift's cell and the send button of the panel. */
    private fun send(screen: AudioRoomActivity, gift: String) {
        // Lets the room screen finish its pending main-thread work before the gift button is
        // tapped.
        pause()
        screen.findViewById<View>(R.id.gift).performClick()
        // The dialog opened by the gift button is the newest dialog, so it is taken from
        // ShadowDialog rather than searched for.
        val panel = ShadowDialog.getLatestDialog() as GiftDialog
        // The gift cells fill in after the panel opens, so the cell lookup is retried until it
        // finds the named gift.
        AppTestHost.idleUntil("the panel lists the gifts") { AppTestHost.giftCell(panel.window!!.decorView, gift) != null }
        pause()
        // The cell is looked up again because the panel may have redrawn its cells during the
        // pause. The tap only selects the gift; the donate button sends it.
        AppTestHost.giftCell(panel.window!!.decorView, gift)!!.performClick()
        panel.findViewById<View>(R.id.giftDonate).performClick()
    }


    /**
     * Moves the main looper one simulated second forward and runs every task that falls due in
     * that time, including delayed ones.
     */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
