/*
 * Drives the room screen's seats and member card, with the owner and one member taking turns.
 * Users switch by logging in. The shared RoomInfoManager is destroyed before the room opens under
 * another account. Seat state is checked in two places: MicrListManager.micrList, which is
 * zero-based, and the server's getMicrList, whose index is one higher. Seat 2 is therefore
 * micrList[1] and result[2]. The helpers lay out the seat and menu lists before tapping, so their
 * rows exist. pick and card find menu items by their localized label instead of by position.
 */
package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.report.ReportActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The seats of the room screen: the owner locks an empty seat from its menu and unlocks it again, and invites a member
 * from the online list; a member taps an empty seat and sits there (the app's waiting list is off), then leaves the
 * room. The room's seats follow.
 */
@RunWith(RobolectricTestRunner::class)
class SeatMenuTest {
    @Test
    fun ownerLocksAndUnlocksSeat() {
        val amy = AppTestHost.register("13800001321", "amy", withPhoto = true)
        val bob = AppTestHost.register("13800001322", "bob", withPhoto = true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's stage", "", 0, 1, "", 0, false).blockingFirst().result
        AppTestHost.logIn(bob)
        // bob opens the room once, so that he appears in amy's online list later on.
        AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        // The room state is shared through a single RoomInfoManager instance, so bob's session is
        // ended before amy opens the room in the same process.
        RoomInfoManager.getInstance().destroy()
        AppTestHost.logIn(amy)
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)

        // Index 1 of the seat list is seat 2.
        seatMenu(screen, 1, R.string.Live_LockMic)
        AppTestHost.idleUntil("seat 2 is locked") { MicrListManager.micrList[1].locked }
        // The server's index is one ahead of micrList, so seat 2 is result[2].
        assertEquals(true, iPost.getMicrList(room.roomid.toString()).blockingFirst().result[2].locked)

        // The locked seat's order setting makes it the host's seat.
        seatMenu(screen, 1, R.string.Live_SetHostOrBoss)
        pick(screen, R.string.Live_SetHostSeat)
        // roomData.seats uses the same numbering as the server, so seat 2 is seats[2]. A tag_id of
        // 2 is what this test expects after choosing Live_SetHostSeat.
        AppTestHost.idleUntil("seat 2 is the host's") { RoomInfoManager.getInstance().roomData.seats[2].tag_id == 2 }

        seatMenu(screen, 1, R.string.Live_UnlockMic)
        AppTestHost.idleUntil("seat 2 is open again") { !MicrListManager.micrList[1].locked }

        // The online list from the room screen: bob is invited to a seat, and his row opens his profile.
        screen.findViewById<View>(R.id.onlineMask).performClick()
        // Tapping onlineMask starts the online list. That intent is used to build the activity,
        // because Robolectric does not start it by itself.
        val online = Robolectric.buildActivity(RoomUserListActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val list = online.findViewById<com.lt.ltviewsx.lt_recyclerview.LTRecyclerView>(com.zalrorel.winkchat.store2.R.id.recycler_view).recyclerView
        AppTestHost.idleUntil("bob is listed") { AppTestHost.shown(online, R.id.tv_name).contains("bob") }
        // The list is laid out again on every call, and the row showing exactly one name, bob, is
        // picked. It is re-run because the rows may be rebound after the invite.
        val row = { list.measure(0, 0); list.layout(0, 0, 1000, 3000); (0 until list.childCount).map { list.getChildAt(it) }.single { AppTestHost.shown(it, R.id.tv_name) == listOf("bob") } }
        row().findViewById<View>(R.id.tv_invite).performClick()
        // The toast text is the only sign the test reads that the invite went out.
        AppTestHost.idleUntil("the invite went out") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.Invite_SuccessWaitingForAccept) }
        row().performClick()
        assertEquals(UserInfoActivity::class.java.name, shadowOf(online).nextStartedActivity.component!!.className)

        RoomInfoManager.getInstance().destroy()
        AppTestHost.logIn(bob)
        val bobs = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        // Adapter position 2 is seat 3, an empty seat, which bob takes by tapping it.
        seats(bobs).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        AppTestHost.idleUntil("bob sits on seat 3") { MicrListManager.micrList[2].user?.id == bob.reg_user.userid }
        // Seat 3 is result[3] on the server, one ahead of micrList[2].
        assertEquals(bob.reg_user.userid, iPost.getMicrList(room.roomid.toString()).blockingFirst().result[3].user?.id)

        // bob leaves the room from its more menu: the seat is free again.
        bobs.findViewById<View>(R.id.close_room).performClick()
        // The more menu is a popup window, not a dialog, so it is reached through the
        // application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.close).performClick()
        AppTestHost.idleUntil("bob's room screen closes") { bobs.isFinishing }
        // The server now shows seat 3 with no user.
        assertEquals(null, iPost.getMicrList(room.roomid.toString()).blockingFirst().result[3].user)
    }

    /** A member takes the owner's seat invite; from the card of the member on the seat, the owner mutes and unmutes the seat, follows him, makes him host, mutes him in the chat and kicks him. */
    @Test
    fun ownerActsOnMemberFromCard() {
        val amy = AppTestHost.register("13800001323", "amy", withPhoto = true)
        val bob = AppTestHost.register("13800001324", "bob", withPhoto = true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's stage", "", 0, 1, "", 0, false).blockingFirst().result
        AppTestHost.logIn(bob)
        val bobs = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        // amy's invite (as her online list sends it in ownerLocksAndUnlocksSeat) pops up on bob's room screen; he accepts.
        CacheManager.put("http_token", amy.auth.token)
        iPost.inviteUp(room.roomid.toString(), bob.reg_user.userid).blockingFirst()
        CacheManager.put("http_token", bob.auth.token)
        // The invite is expected to reach bob's open screen and show as its inviteUpDialog.
        AppTestHost.idleUntil("the invite shows") { bobs.inviteUpDialog?.isShowing == true }
        bobs.inviteUpDialog!!.findViewById<View>(R.id.tv_accept).performClick()
        AppTestHost.idleUntil("bob sits on seat 1") { MicrListManager.micrList[0].user?.id == bob.reg_user.userid }
        RoomInfoManager.getInstance().destroy()
        AppTestHost.logIn(amy)
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        val bobId = bob.reg_user.userid
        // getOrNull allows for the seat list still being empty while amy's screen loads.
        AppTestHost.idleUntil("bob shows on seat 1") { MicrListManager.micrList.getOrNull(0)?.user?.id == bobId }

        card(screen, 0, R.string.Live_CloseMic)
        // Any value above 0 counts as muted, and 0 counts as open.
        AppTestHost.idleUntil("bob's seat is muted") { MicrListManager.micrList[0].muted > 0 }
        card(screen, 0, R.string.Live_OpenMic)
        AppTestHost.idleUntil("bob's seat is open again") { MicrListManager.micrList[0].muted == 0 }
        // Passing a null label opens bob's card without tapping an item, so that its follow button
        // can be used directly.
        val follow = card(screen, 0, null)
        follow.findViewById<View>(R.id.ll_follow).performClick()
        AppTestHost.idleUntil("the card shows bob followed") { follow.findViewById<TextView>(R.id.tv_follow).text == screen.getString(R.string.IM_UnFollow) }

        val rooms = RoomInfoManager.getInstance()
        card(screen, 0, R.string.Live_SetHost)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_bt).performClick()
        // hostList holds SimpleUser entries, so the check builds a SimpleUser from the id alone.
        AppTestHost.idleUntil("bob is a host") { rooms.hostList.contains(SimpleUser(bobId)) }
        card(screen, 0, R.string.Live_SetMute)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_bt).performClick()
        // Muting bob in the chat is expected to take him off the host list as well, so the wait
        // checks both lists.
        AppTestHost.idleUntil("bob is muted") { rooms.muteList.contains(SimpleUser(bobId)) && !rooms.hostList.contains(SimpleUser(bobId)) }
        // The card's more menu reports bob on the report screen, and blocks him, whom amy follows, once she confirms.
        card(screen, 0, null).findViewById<View>(R.id.more).performClick()
        pick(screen, R.string.Dynamic_Report)
        // Drains every activity started so far, stopping at the first null, because other screens
        // may have been started before the report screen. account_key must carry bob's id.
        assertEquals(true, generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .any { it.component?.className == ReportActivity::class.java.name && it.getStringExtra("account_key") == bobId })
        card(screen, 0, null).findViewById<View>(R.id.more).performClick()
        pick(screen, R.string.Privacy_BlockUser)
        AppTestHost.idleUntil("amy is asked to confirm") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        // Asks the server's blocked list directly, using a synchronous call for the first 20
        // entries.
        AppTestHost.idleUntil("bob is blocked") { iPost.getBlocked("0", 20).execute().body()!!.result.any { it.id == bobId } }
        card(screen, 0, R.string.Live_KillMember)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_bt).performClick()
        // After the kick, seat 1 (micrList[0]) is empty.
        AppTestHost.idleUntil("bob leaves seat 1") { MicrListManager.micrList[0].user == null }
    }

    /** Taps seat [index], then the item of [label] on the card that opens, if any; returns the card. */
    private fun card(screen: AudioRoomActivity, index: Int, label: Int?): android.app.Dialog {
        // Lets earlier work settle before the seat is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Remembers the latest dialog so that the wait below accepts only a newly opened card, not
        // one left over from before.
        val before = ShadowDialog.getLatestDialog()
        seats(screen).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        AppTestHost.idleUntil("the card opens") { ShadowDialog.getLatestDialog().let { it != before && it.isShowing } }
        val card = ShadowDialog.getLatestDialog()
        // Lays out the card's item list, then clicks the one row that contains a tv showing the
        // label. single() fails if no row, or more than one row, matches.
        if (label != null) card.findViewById<RecyclerView>(R.id.rc).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
            .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            .single { AppTestHost.find(it, R.id.tv).any { t -> (t as TextView).text == screen.getString(label) } }.performClick()
        return card
    }

    /**
     * Lays out the seat list at 1000 by 3000 on each call, so that
     * findViewHolderForAdapterPosition finds the seat's view.
     */
    private fun seats(screen: AudioRoomActivity) =
        screen.findViewById<RecyclerView>(R.id.micList).apply { measure(0, 0); layout(0, 0, 1000, 3000) }

    /** Taps seat [index] of the room screen's seats, then the item of [label] in its menu. */
    private fun seatMenu(screen: AudioRoomActivity, index: Int, label: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        seats(screen).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        pick(screen, label)
    }

    /** Taps the item of the open menu that shows [label] on a line of its own. */
    private fun pick(screen: AudioRoomActivity, label: Int) {
        // Runs pending main-thread work so the menu is shown before it is searched.
        shadowOf(Looper.getMainLooper()).idle()
        // Searches only the text views without an id. Each line is trimmed before it is compared,
        // so a label inside a multi-line text still matches. Exactly one view must match.
        AppTestHost.find(ShadowDialog.getLatestDialog().window!!.decorView, View.NO_ID).filterIsInstance<TextView>()
            .single { it.text.lines().any { line -> line.trim() == screen.getString(label) } }.performClick()
    }
}
