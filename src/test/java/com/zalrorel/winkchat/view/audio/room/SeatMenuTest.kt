package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.model.http.iPost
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
 * The seats of the room screen: the owner locks an empty seat from its menu and unlocks it again; a member taps an
 * empty seat and sits there (the app's waiting list is off). The room's seats follow.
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
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)

        seatMenu(screen, 1, R.string.Live_LockMic)
        AppTestHost.idleUntil("seat 2 is locked") { MicrListManager.micrList[1].locked }
        assertEquals(true, iPost.getMicrList(room.roomid.toString()).blockingFirst().result[2].locked)

        seatMenu(screen, 1, R.string.Live_UnlockMic)
        AppTestHost.idleUntil("seat 2 is open again") { !MicrListManager.micrList[1].locked }

        RoomInfoManager.getInstance().destroy()
        AppTestHost.logIn(bob)
        val bobs = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        seats(bobs).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        AppTestHost.idleUntil("bob sits on seat 3") { MicrListManager.micrList[2].user?.id == bob.reg_user.userid }
        assertEquals(bob.reg_user.userid, iPost.getMicrList(room.roomid.toString()).blockingFirst().result[3].user?.id)
    }

    private fun seats(screen: AudioRoomActivity) =
        screen.findViewById<RecyclerView>(R.id.micList).apply { measure(0, 0); layout(0, 0, 1000, 3000) }

    /** Taps seat [index] of the room screen's seats, then the item of [label] in its menu. */
    private fun seatMenu(screen: AudioRoomActivity, index: Int, label: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        seats(screen).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        AppTestHost.find(ShadowDialog.getLatestDialog().window!!.decorView, View.NO_ID)
            .filterIsInstance<TextView>().single { it.text.toString() == screen.getString(label) }.performClick()
    }
}
