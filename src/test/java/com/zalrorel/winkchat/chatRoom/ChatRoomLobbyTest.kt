/*
 * Walks the lobby on the home screen through creating a room, seeing it listed, and finding it by
 * its number. Each screen the app starts is built from the intent the previous one started. Each
 * wait pumps the main looper until the server's replies have been shown.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The voice-room lobby: a room made from it is listed on the hot tab and under its label, and found by its number. */
@RunWith(RobolectricTestRunner::class)
class ChatRoomLobbyTest {
    @Test
    fun createdRoomIsListedAndFound() {
        AppTestHost.logIn(AppTestHost.register("13800000071", "amy", withPhoto = true))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        // The lobby is found by its class-name tag, and fragments[0] is taken to be the hot tab.
        val lobby = home.supportFragmentManager.findFragmentByTag(ChatRoomFragment::class.java.name) as ChatRoomFragment
        val hot = lobby.fragments[0] as HotChatRoomListFragment
        // topRefresh false is taken to mean the first load has finished.
        AppTestHost.idleUntil("the hot tab loads") { !hot.rc.topRefresh }

        lobby.requireView().findViewById<View>(R.id.tv_create).performClick()
        // The create screen is built from the intent that the click started.
        val create = Robolectric.buildActivity(CreateChatRoomActivity::class.java, shadowOf(home).nextStartedActivity)
            .setup().get()
        create.findViewById<EditText>(R.id.tv_name).setText("amy's lounge")
        create.findViewById<TagFlowLayout>(R.id.id_flowlayout).getChildAt(1).performClick() // the label Music
        val begin = create.findViewById<View>(R.id.tv_begin)
        assertTrue("a label picked, the room can start", begin.isEnabled)
        begin.performClick()
        var opened: ChatRoomBean? = null
        AppTestHost.idleUntil("the new room opens") {
            // nextStartedActivity consumes intents, and the first roomInfo found is kept across
            // turns.
            opened = opened ?: shadowOf(create).nextStartedActivity?.getParcelableExtra("roomInfo")
            opened != null
        }

        // Back in the lobby, a pull on the hot tab lists the room in the hot group and in its label's group; the
        // label, empty until now, gets its tab back, which lists the room too.
        hot.rc.topRefresh = true
        AppTestHost.idleUntil("the hot tab lists the room twice") {
            // Only itemType 0 entries with the room's name count, and 2 means both the hot group
            // and the label's group list it.
            hot.myAdapter!!.data.count { it.itemType == 0 && it.name == "amy's lounge" } == 2
        }
        val tabs = lobby.requireView().findViewById<RecyclerView>(R.id.indicator)
        AppTestHost.idleUntil("the label's tab shows") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // frames pass: the new tab is laid out
            // Position 1 is the tab that the test expects for the new label.
            tabs.findViewHolderForAdapterPosition(1)?.itemView?.isShown == true
        }
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppTestHost.idleUntil("the label's tab lists the room") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Any list fragment of the lobby will do; the new tab's fragment is not looked up by
            // position.
            lobby.fragments.any { it is ChatRoomListFragment && it.myAdapter?.data?.any { r -> r.name == "amy's lounge" } == true }
        }

        // The search dialog finds the room by its number and opens it.
        lobby.requireView().findViewById<View>(R.id.ll_search).performClick()
        val search = ShadowDialog.getLatestDialog()
        // The room's number goes into the dialog's et_pwd field.
        search.findViewById<EditText>(R.id.et_pwd).setText(opened!!.no.toString())
        search.findViewById<View>(R.id.tv_ok).performClick()
        var found: ChatRoomBean? = null
        AppTestHost.idleUntil("the search opens the room") {
            // Intents for other screens are consumed and skipped; only an AudioRoomActivity
            // carrying roomInfo ends the wait.
            found = found ?: shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == AudioRoomActivity::class.java.name }
                ?.getParcelableExtra("roomInfo")
            found != null
        }
        // The same roomid shows that the search opened the room created above.
        assertEquals(opened!!.roomid, found!!.roomid)
        assertEquals("amy's lounge", found!!.name)
    }

    /** As sign-up does when the user picks a photo (a room needs a cover, which is the owner's photo at first). */
}
