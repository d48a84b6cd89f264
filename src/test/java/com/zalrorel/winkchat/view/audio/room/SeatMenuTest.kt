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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The seat menus of the room screen: the owner locks an empty seat and unlocks it again; the room's seats follow. */
@RunWith(RobolectricTestRunner::class)
class SeatMenuTest {
    @Test
    fun ownerLocksAndUnlocksSeat() {
        val amy = AppTestHost.register("13800001321", "amy", withPhoto = true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's stage", "", 0, 1, "", 0, false).blockingFirst().result
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)

        seatMenu(screen, 1, R.string.Live_LockMic)
        AppTestHost.idleUntil("seat 2 is locked") { MicrListManager.micrList[1].locked }
        assertEquals(true, iPost.getMicrList(room.roomid.toString()).blockingFirst().result[2].locked)

        seatMenu(screen, 1, R.string.Live_UnlockMic)
        AppTestHost.idleUntil("seat 2 is open again") { !MicrListManager.micrList[1].locked }
    }

    /** Taps seat [index] of the room screen's seats, then the item of [label] in its menu. */
    private fun seatMenu(screen: AudioRoomActivity, index: Int, label: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val seats = screen.findViewById<RecyclerView>(R.id.micList)
        seats.measure(0, 0); seats.layout(0, 0, 1000, 3000)
        seats.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        AppTestHost.find(ShadowDialog.getLatestDialog().window!!.decorView, View.NO_ID)
            .filterIsInstance<TextView>().single { it.text.toString() == screen.getString(label) }.performClick()
    }
}
