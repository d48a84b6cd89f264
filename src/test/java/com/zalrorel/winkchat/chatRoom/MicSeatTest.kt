/*
 * Drives one mic seat through two accounts that share one room. The owner creates and enters the
 * room. A second account takes seat 1 through the seat call the room's user list screen uses, and
 * then the owner enters again to read the seats. Seat state lives in the MicrListManager and
 * RoomInfoManager singletons, so every switch of account destroys the room info and enters again.
 * Seat calls finish asynchronously, so the test waits on the seat list rather than reading it
 * right away.
 */
package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.audio.room.RoomUserListActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Mic seats: a member takes seat 1, the room's seats show them there, and leaving the seat empties it. */
@RunWith(RobolectricTestRunner::class)
class MicSeatTest {
    @Test
    fun memberTakesAndLeavesSeat() {
        val amy = AppTestHost.register("13800000501", "amy")
        val bob = AppTestHost.register("13800000502", "bob")
        val bobId = bob.reg_user.userid
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's stage", "", 0, 0, "", 0, true).blockingFirst().result
        AppTestHost.enterRoom(room)
        // The room manager is one shared instance, so the owner's room state is cleared before the
        // next account enters.
        RoomInfoManager.getInstance().destroy()

        // bob enters and taps seat 1's "on mic": the seat menu's call for list index 0.
        AppTestHost.logIn(bob)
        AppTestHost.enterRoom(room)
        val screen = Robolectric.buildActivity(RoomUserListActivity::class.java,
            RoomUserListActivity.Builder(room.roomid.toString(), false).build(RuntimeEnvironment.getApplication()))
            .setup().get()
        // Seat numbers are one more than list indexes, so list index 0 is seat 1.
        NetInterfaceUtils.upMicr(room.roomid.toString(), 0 + 1, screen)
        AppTestHost.idleUntil("bob's seat list shows him on seat 1") { MicrListManager.micrList[0].user?.id == bobId }
        // Taking a seat also sets the shared link state to LINKED.
        assertEquals(LinkState.LINKED, MicrListManager.linkState)

        // amy, entering again, reads the seats from the room: bob on seat 1, the others empty.
        RoomInfoManager.getInstance().destroy()
        AppTestHost.logIn(amy)
        AppTestHost.enterRoom(room)
        // The room has eight seats, and only index 0 holds a user after the second account takes
        // it.
        assertEquals(listOf(bobId, null, null, null, null, null, null, null), MicrListManager.micrList.map { it.user?.id })

        // bob leaves the seat; amy's seat list empties it.
        AppTestHost.logIn(bob)
        NetInterfaceUtils.downMic(room.roomid.toString(), bobId, screen)
        AppTestHost.idleUntil("amy's seat list empties seat 1") { MicrListManager.micrList[0].user == null }
    }
}
