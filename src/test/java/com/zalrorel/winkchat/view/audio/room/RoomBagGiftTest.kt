/*
 * Sets up a bag gift across two accounts, then drives amy's gift panel in her room. bob donates a
 * rose to amy, amy picks it up, and bob takes seat 3 from his own room screen. amy then reopens
 * her room with the mic charm on and sends the rose from the bag tab to him. The checks read the
 * server through iPost and the shared MicrListManager and RoomInfoManager state, so accounts are
 * switched with logIn only between those steps.
 */
package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Gifting from the bag in a room: the owner sends a gift of her bag to the member on a seat; it leaves her bag, and
 * its charm shows on his seat until she clears it from his card.
 */
@RunWith(RobolectricTestRunner::class)
class RoomBagGiftTest {
    @Test
    fun bagGiftToTheSeatedMemberLeavesTheBagAndGivesHimItsCharm() {
        val amy = AppTestHost.register("13800001451", "amy", withPhoto = true)
        val bob = AppTestHost.register("13800001452", "bob", withPhoto = true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // bob gives amy a rose, and she picks it up into her bag.
        AppTestHost.logIn(bob)
        // The gift is sent straight through iPost as bob, so amy's bag has something to give
        // before any screen opens.
        iPost.giftDonate(amy.reg_user.userid, 1, 1, false, 1, "", "", 0, false).execute()
        AppTestHost.logIn(amy)
        // getGift(0) is what moves the received rose into amy's bag.
        iPost.getGift(0).execute()
        val room = iPost.createChatRoom("amy's stage", "", 0, 1, "", 0, false).blockingFirst().result

        // bob takes a seat in amy's room.
        AppTestHost.logIn(bob)
        val bobs = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        pause()
        // The mic list is laid out so that its holders exist; adapter position 2 is seat 3.
        bobs.findViewById<RecyclerView>(R.id.micList).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
            .findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // micrList uses the same position: index 2 is seat 3.
        AppTestHost.idleUntil("bob sits on seat 3") { MicrListManager.micrList[2].user?.id == bob.reg_user.userid }
        // The shared RoomInfoManager state of bob's visit is destroyed before amy opens the same
        // room.
        RoomInfoManager.getInstance().destroy()

        // amy's room shows the seats' mic charm; she opens her gift panel: bob is listed; she picks him, the bag tab
        // and the rose, and sends it.
        AppTestHost.logIn(amy)
        // The mic charm is turned on through iPost before amy's screen opens, so her seats show
        // charm from the start.
        iPost.toggleMicCharm(room.roomid.toString(), true).blockingFirst()
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        // amy's screen loads the seats itself, so bob must show on index 2 before the gift panel
        // is used.
        AppTestHost.idleUntil("amy's room shows bob on seat 3") { MicrListManager.micrList[2].user?.id == bob.reg_user.userid }
        pause()
        screen.findViewById<View>(R.id.gift).performClick()
        val panel = ShadowDialog.getLatestDialog() as GiftDialog
        AppTestHost.idleUntil("the panel lists the gifts") { AppTestHost.giftCell(panel.window!!.decorView, "Rose") != null }
        // A 100-pixel height is enough for one row of seated users.
        val users = panel.findViewById<RecyclerView>(R.id.rc_users).apply { measure(0, 0); layout(0, 0, 1000, 100) }
        // bob is the only entry the panel offers as a receiver.
        assertEquals(1, users.adapter!!.itemCount)
        pause()
        users.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // tvPackageTitle switches the panel to the bag, where the rose picked up earlier is
        // listed.
        panel.findViewById<View>(R.id.tvPackageTitle).performClick()
        pause()
        panel.findViewById<View>(R.id.giftDonate).performClick()
        // The bag is read back from the server; null or empty slots mean the only rose has left
        // it.
        AppTestHost.idleUntil("the rose leaves amy's bag") { iPost.getBag(0).blockingFirst().result.slots.isNullOrEmpty() }
        // mikeCharm is keyed by seat number, so seat 3 is key 3, while the mic list used position
        // 2.
        AppTestHost.idleUntil("bob's seat shows the rose's charm") { RoomInfoManager.getInstance().mikeCharm[3] == 10 }
        // The dialog showing before the tap is kept so that the card can be told apart from it.
        val before = ShadowDialog.getLatestDialog()
        screen.findViewById<RecyclerView>(R.id.micList).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        AppTestHost.idleUntil("bob's card opens") { ShadowDialog.getLatestDialog().let { it != before && it.isShowing } }
        // The card's actions are laid out, and the one row whose only text is Live_ClearCharm is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rc).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
            .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            .single { AppTestHost.shown(it, R.id.tv) == listOf(screen.getString(R.string.Live_ClearCharm)) }.performClick()
        // right_bt confirms the clear in the dialog the row tap shows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_bt).performClick()
        AppTestHost.idleUntil("bob's seat charm is cleared") { RoomInfoManager.getInstance().mikeCharm[3] == 0 }

        AppTestHost.logIn(bob)
        // As bob, the wallet is read through iPost; the test expects 10 diamonds there.
        assertEquals(10, iPost.wallet.blockingFirst().result.diamond)
    }

    /**
     * One second of main-looper time, used between taps on the room screen and the gift panel.
     */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
