/*
 * Invites a fan to a room from the room's share dialog and checks that the invitation reaches the
 * fan's chat. bob follows amy first, which makes him one of amy's fans. amy then opens her room,
 * taps share, and invites the only listed fan. Next the test switches to bob and opens his
 * one-to-one chat with amy. There it waits until the room's invite card shows, titled with the
 * room's name.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.os.Looper
import android.view.View
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomInviteDialog
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The room's share button opens its invite dialog: a fan invited from it gets the room's card in their chat. */
@RunWith(RobolectricTestRunner::class)
class RoomInviteTest {
    @Test
    fun fanInvitedFromTheRoomGetsItsCardInTheChat() {
        val amy = AppTestHost.register("13800001451", "amy")
        val bob = AppTestHost.register("13800001452", "bob")
        AppTestHost.logIn(bob)
        // The follow must exist before amy opens the dialog, because the dialog's list is expected
        // to hold exactly bob.
        iPost.follow(amy.reg_user.userid, 0).blockingFirst()
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's lounge", "", 0, 0, "", 0, true).blockingFirst().result
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)

        // Lets the room screen settle before the share button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.findViewById<View>(R.id.room_share).performClick()
        // RoomInviteDialog is a fragment on the room screen, not a plain dialog, so it is found
        // through the support fragment manager.
        AppTestHost.idleUntil("the invite dialog opens") { screen.supportFragmentManager.fragments.any { it is RoomInviteDialog } }
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<RoomInviteDialog>().single()
        AppTestHost.idleUntil("the dialog lists amy's fan") { AppTestHost.shown(dialog.requireView(), R.id.nickName) == listOf("bob") }
        // Exactly one invite button is expected, matching the single listed fan. single() fails if
        // there are none or more than one.
        val invite = AppTestHost.find(dialog.requireView(), R.id.invite).single()
        invite.performClick()
        // The invite button becoming disabled is the sign that the invitation went out.
        AppTestHost.idleUntil("bob is invited") { !AppTestHost.find(dialog.requireView(), R.id.invite).single().isEnabled }

        AppTestHost.logIn(bob)
        val intent = Intent(RuntimeEnvironment.getApplication(), P2PChatActivity::class.java)
            .putExtra(P2PChatActivity.SESSION_ID, amy.reg_user.userid)
        val chat = Robolectric.buildActivity(P2PChatActivity::class.java, intent).setup().get()
        AppTestHost.idleUntil("the invitation shows in bob's chat with amy") {
            // Moves the looper forward in 50 ms steps on each check, so that delayed work has time
            // to deliver the message to the chat.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The expected card text is the app's own Invite_ComeToLivingRoomTitle string,
            // formatted with the room's name, so the check follows the app's wording in any
            // locale.
            AppTestHost.shown(chat, R.id.msg_card_text) == listOf(chat.getString(R.string.Invite_ComeToLivingRoomTitle, "amy's lounge"))
        }
    }
}
