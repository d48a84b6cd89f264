/*
 * Runs two kinds of room PK from the owner's menu and checks how scores reach the room screen.
 * pkDialog sets the room up through the API. It has bob and carl enter and take seats, opens amy's
 * room screen, and opens the PK dialog from the function menu. The first test starts a vote PK
 * between the two seated users, casts one vote, and closes the PK. The second test starts a team
 * PK, scores it with a gift through the API, and closes it. pk() finds the running PK's fragment
 * on the room screen, and isPking tells whether a PK is still under way.
 */
package com.zalrorel.winkchat.view.audio.room

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.pk.PkDialog
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.view.audio.room.plugin.pk.BasePkFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A vote PK: the owner starts it from the room's menu among the two on the mic seats, a vote counts, the owner closes it. */
@RunWith(RobolectricTestRunner::class)
class RoomPkTest {
    @Test
    fun ownerStartsAVotePkAVoteCountsAndTheOwnerClosesIt() {
        // Phone suffix 1441, with carl on seat 2. pkDialog registers 13800001441 for amy, then
        // 1442 for bob and 1443 for carl.
        val (screen, dialog) = pkDialog(1441, 2)
        dialog.findViewById<View>(R.id.tv_tab_3).performClick()
        // The vote tab, bob and carl, one minute, start.
        val seats = dialog.findViewById<RecyclerView>(R.id.rc)
        pause()
        // Children 1 and 2 of the seat list are bob and carl, the two players the next assertion
        // expects.
        seats.getChildAt(1).performClick()
        seats.getChildAt(2).performClick()
        // The first time option is the one minute the comment above names.
        dialog.findViewById<RecyclerView>(R.id.rc_time).getChildAt(0).performClick()
        dialog.findViewById<View>(R.id.tv_start).performClick()
        AppTestHost.idleUntil("the PK shows in the room") { pk(screen) != null }
        // The players are listed in the order they were picked.
        assertEquals(listOf("bob", "carl"), pk(screen)!!.roomPk!!.players!!.map { it.user!!.name })

        // amy opens the PK's ranking and votes for bob: his score is 1.
        pause()
        // The small PK view opens the larger ranking view inside the same fragment.
        pk(screen)!!.requireView().findViewById<View>(R.id.llSmallPk).performClick()
        pause()
        val ranking = pk(screen)!!.requireView().findViewById<View>(R.id.llDialogPk)
        // The first ranking row is bob, so tapping it gives him the vote.
        AppTestHost.find(ranking, R.id.clItemRoot)[0].performClick()
        // Only the first score is checked: bob's one vote.
        AppTestHost.idleUntil("bob's score is 1") { AppTestHost.shown(ranking, R.id.tvNumberPk).firstOrNull() == "1" }

        // amy closes it: the room's PK ends.
        pause()
        pk(screen)!!.requireView().findViewById<View>(R.id.tvClose).performClick()
        // right_bt is the confirming button of the dialog that the close tap opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_bt).performClick()
        AppTestHost.idleUntil("the PK is closed") { !screen.isPking }
        // After the PK closes, the fragment stays on the screen but hides its close control.
        assertFalse(pk(screen)!!.requireView().findViewById<View>(R.id.tvClose).isShown)
    }

    @Test
    fun ownerStartsATeamPkOfTheSeatedAndAGiftCountsForItsPlayer() {
        // Phone suffix 1444, with carl on seat 3. The numbers run 13800001444 to 1446, so this
        // room's users differ from the first test's.
        val (screen, dialog) = pkDialog(1444, 3)
        dialog.findViewById<View>(R.id.tv_tab_2).performClick()
        pause()
        // This test picks no players, so the team PK is formed from the seated users: bob, on seat
        // 1, is put in team 1 and carl, on seat 3, in team 2.
        dialog.findViewById<RecyclerView>(R.id.rc_time).getChildAt(0).performClick()
        dialog.findViewById<View>(R.id.tv_start).performClick()
        AppTestHost.idleUntil("the team PK shows in the room") { pk(screen) != null }
        val players = pk(screen)!!.roomPk!!.players!!
        assertEquals(listOf("bob" to 1, "carl" to 2), players.map { it.user!!.name to it.team })

        // amy gives carl a rose in the room: its charm is his score.
        iPost.roomDonate(screen.roomId.toInt(), "[${players[1].user!!.id}]", 1, 1, "", false, false, 1, false).blockingFirst()
        // The expected order has flipped since the start, with carl now first: the players list
        // follows the score. Carl's 10 is the rose's charm.
        AppTestHost.idleUntil("carl leads with 10") { pk(screen)!!.roomPk!!.players!!.map { it.user!!.name to it.score } == listOf("carl" to 10, "bob" to 0) }
        pk(screen)!!.requireView().findViewById<View>(R.id.tvClose).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_bt).performClick()
        AppTestHost.idleUntil("the PK is closed") { !screen.isPking }
        // amy is out of the room, and its screen no longer takes the room's events.
        RoomInfoManager.getInstance().destroy()
        AppManager.getAppManager().removeActivity(screen)
    }

    /** amy's room with bob on seat 1 and carl on seat [carlSeat], open on amy's screen, and the PK dialog from its menu. */
    private fun pkDialog(phone: Int, carlSeat: Int): Pair<AudioRoomActivity, PkDialog> {
        val amy = AppTestHost.register("1380000$phone", "amy")
        // withPhoto = true registers both seated users with a photo.
        val seated = listOf(AppTestHost.register("1380000${phone + 1}", "bob", withPhoto = true),
            AppTestHost.register("1380000${phone + 2}", "carl", withPhoto = true))
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's contest", "", 0, 0, "", 0, true).blockingFirst().result
        // Each user is logged in to act under their own account. Index 0 (bob) takes seat 1, and
        // index 1 (carl) takes carlSeat.
        for ((no, user) in seated.withIndex()) {
            AppTestHost.logIn(user)
            iPost.getRoomEnterData(room.roomid.toString(), false, "").blockingFirst()
            iPost.upMick(room.roomid, if (no == 0) 1 else carlSeat).blockingFirst()
        }
        AppTestHost.logIn(amy)
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        // The count covers every seat that has a user, so 3 means one more seat is taken besides
        // bob's and carl's.
        AppTestHost.idleUntil("the seats show bob and carl") { MicrListManager.getAllMicrListData()!!.count { it.user != null } == 3 }

        // The room's menu, its PK item.
        pause()
        screen.findViewById<View>(R.id.function_list).performClick()
        pause()
        val menu = ShadowDialog.getLatestDialog()
        (AppTestHost.find(menu.window!!.decorView, R.id.tv).single { (it as TextView).text == "PK" }.parent as View).performClick()
        // The PK dialog is the newest dialog at this point, so the cast fails if the menu tap
        // opened anything else.
        return screen to ShadowDialog.getLatestDialog() as PkDialog
    }

    /**
     * Returns null while no PK fragment is attached, which is what the waits above test against.
     */
    private fun pk(screen: AudioRoomActivity) = screen.supportFragmentManager.fragments.filterIsInstance<BasePkFragment>().firstOrNull()

    /**
     * One simulated second of main-looper time between UI steps.
     */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
