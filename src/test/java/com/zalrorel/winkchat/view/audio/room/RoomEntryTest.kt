/*
 * Covers three ways into a room under Robolectric. bob unlocks amy's password room from the lobby.
 * He returns to it from the home screen's floating bubble. amy then opens his room from his row in
 * her messages tab. opened() drains the intents a home screen started and returns the room carried
 * by the last AudioRoomActivity start. Each check is therefore read once, or kept, as found is.
 * bob's direct message is sent before his room state is destroyed, since amy's row must show him
 * in a room.
 */
package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Entering rooms: a room's password, the floating bubble of the current room, and a contact's room from the messages tab. */
@RunWith(RobolectricTestRunner::class)
class RoomEntryTest {
    @Test
    fun lockedRoomAsksPasswordBubbleAndContactsRoomLeadBack() {
        val amy = AppTestHost.register("13800001301", "amy", withPhoto = true)
        val bob = AppTestHost.register("13800001302", "bob", withPhoto = true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppTestHost.logIn(amy)
        // "4321" is the password set on the room; the wrong try below uses "1234".
        val room = iPost.createChatRoom("amy's secret", "", 0, 1, "4321", 0, false).blockingFirst().result

        // bob opens it from the lobby: the room asks for its password, refuses a wrong one and takes the right one.
        AppTestHost.logIn(bob)
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup()
        // entered is false because the room cannot be entered before the password is given.
        val screen = AppTestHost.openRoom(home.get(), room, entered = false)
        AppTestHost.idleUntil("the password dialog shows") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.et_pwd) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_pwd).setText("1234")
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        // A wrong password leaves the dialog open and shows a Password error toast.
        AppTestHost.idleUntil("a wrong password is refused") { ShadowToast.getTextOfLatestToast() == "Password error" }
        assertTrue(dialog.isShowing)
        // 600 ms of main-looper time passes before the second tap on tv_ok.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        dialog.findViewById<EditText>(R.id.et_pwd).setText("4321")
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        AppTestHost.idleUntil("the room is entered") { RoomInfoManager.getInstance()?.isEnterRoomSuccess == true }
        // trim() drops any spaces around the name shown in the room's title.
        assertEquals("amy's secret", screen.findViewById<TextView>(R.id.roomName).text.toString().trim())

        // Back on the home screen, the bubble of the room shows; a tap on it opens the room again.
        screen.findViewById<View>(R.id.back).performClick()
        // The home activity is paused and resumed, as returning to it would, before the bubble is
        // looked for.
        home.pause().resume()
        val content = home.get().findViewById<View>(android.R.id.content)
        // The bubble is the direct child of the content frame that holds a TextView reading amy's
        // secret; single() fails if none or several match.
        val bubble = texts(content).map { it.parent as View }.single { it.parent == content && texts(it).any { t -> t.text == "amy's secret" } }
        bubble.performClick()
        // opened() takes the last room-screen start since the bubble tap, so this checks the
        // bubble reopens this very room.
        assertEquals(room.roomid, opened(home.get())!!.roomid)

        // bob, still in the room, messages amy; her messages tab shows his row in a room, and its room bar opens it.
        NIMClient.getService(MsgService::class.java)
            .sendMessage(MessageBuilder.createTextMessage(amy.reg_user.userid, SessionTypeEnum.P2P, "come in"), false)
        // bob's room state in the shared RoomInfoManager is destroyed before switching to amy.
        RoomInfoManager.getInstance().destroy()
        AppTestHost.logIn(amy)
        val amyHome = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        // R.id.xx is the tab the test taps to show the messages list.
        amyHome.findViewById<View>(R.id.xx).performClick()
        AppTestHost.idleUntil("bob's row shows him in a room") {
            // The list may not exist yet, hence the safe calls; scrolling to the last item lays
            // out the rows at the end of the list too.
            amyHome.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.recyclerView?.run { scrollToPosition(adapter!!.itemCount - 1) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // frames pass: the rows are laid out
            AppTestHost.find(amyHome, R.id.llAudioRoom).any { it.visibility == View.VISIBLE }
        }
        AppTestHost.find(amyHome, R.id.llAudioRoom).first { it.visibility == View.VISIBLE }.performClick()
        var found: ChatRoomBean? = null
        AppTestHost.idleUntil("the room bar opens bob's room") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // opened() consumes the started intents, so a room found once is kept instead of being
            // lost to a later empty read.
            found = found ?: opened(amyHome)
            found != null
        }
        assertEquals(room.roomid, found!!.roomid)
    }

    /** The room of the room screen the screen started last, if it started one. */
    private fun opened(from: MainHomeActivity): ChatRoomBean? = generateSequence { shadowOf(from).nextStartedActivity }
        .lastOrNull { it.component?.className == AudioRoomActivity::class.java.name }?.getParcelableExtra("roomInfo")

    /**
     * Collects every TextView under v, depth first; the bubble check uses them to find both the
     * text and its parent.
     */
    private fun texts(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
