/*
 * Tests one-to-one chat messages beyond text by building P2PChatActivity for a session and polling
 * until messages arrive. Red packets, room invitations and greeting suggestions are set up on the
 * local backend or through the HTTP client. Pictures and gifts are sent from the chat's "other"
 * panel. Polls call frame, which moves the main looper 50 ms at a time, so timed work in the chat
 * advances. Before taps that open dialogs, pause lets a second pass. A test switches accounts with
 * AppTestHost.logIn and then checks what the other side sees.
 */
package com.zalrorel.winkchat.view.msg

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.alert.HomeRedPackageDialog
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import localserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The 1:1 chat beyond text: red packets, room invitations, pictures, lucky bags, and the server's greeting
 * suggestions. */
@RunWith(RobolectricTestRunner::class)
class ChatExtrasTest {
    @Test
    fun redPacketIsOpenedInChatAndAnExpiredOneSaysSo() {
        val amy = AppTestHost.register("13800001731", "amy")
        val bob = AppTestHost.register("13800001732", "bob")
        // Two packets from the second account to the first: "For you" with 3600 as its last
        // argument, and "Too late" with -1, the one the test expects to read as expired.
        LocalServers.backend().run {
            sendRedpacket(bob.reg_user.userid, amy.reg_user.userid, 8, "For you", 3600)
            sendRedpacket(bob.reg_user.userid, amy.reg_user.userid, 5, "Too late", -1)
        }
        AppTestHost.logIn(amy)
        val chat = open(bob.reg_user.userid)
        // The check needs both cards, in send order, before either is opened.
        AppTestHost.idleUntil("both packets show") { frame(); AppTestHost.shown(chat, R.id.msg_card_text) == listOf("For you", "Too late") }

        // The format argument is a float, so it is the packet's 8 as 8f.
        assertEquals(chat.getString(R.string.RedPacket_GotDiamonds, 8f), openPacket(chat, 0))
        assertEquals(chat.getString(R.string.RedPacket_Expired), openPacket(chat, 1))
    }

    @Test
    fun roomInvitationCardEntersTheRoom() {
        val amy = AppTestHost.register("13800001733", "amy")
        val bob = AppTestHost.register("13800001734", "bob")
        AppTestHost.logIn(bob)
        // The room is created in the inviting account's session, and its id is sent with the
        // invitation.
        val room = iPost.createChatRoom("bob's room", "", 0, 0, "", 0, true).blockingFirst().result
        iPost.roomInvite(amy.reg_user.userid, room.roomid.toString()).blockingFirst()

        AppTestHost.logIn(amy)
        val chat = open(bob.reg_user.userid)
        AppTestHost.idleUntil("the invitation shows") {
            // The invitation card's text is the invite title formatted with the room's name.
            frame(); AppTestHost.shown(chat, R.id.msg_card_text) == listOf(chat.getString(R.string.Invite_ComeToLivingRoomTitle, "bob's room"))
        }
        AppTestHost.find(chat, R.id.room_invite).single().performClick()
        AppTestHost.idleUntil("the room's screen opens") {
            // peek reads the next started activity without taking it, so the check can run again
            // on each poll.
            val next = shadowOf(chat).peekNextStartedActivity()
            // The room screen must be opened with the same room id as the invitation, read from
            // the roomInfo extra.
            next?.component?.className == AudioRoomActivity::class.java.name &&
                next.getParcelableExtra<ChatRoomBean>("roomInfo")?.roomid == room.roomid
        }
    }

    @Test
    fun pictureSentFromChatShowsInReceiversChat() {
        val amy = AppTestHost.register("13800001735", "amy")
        val bob = AppTestHost.register("13800001736", "bob")
        AppTestHost.logIn(amy)
        val chat = open(bob.reg_user.userid)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Entry 0 of the "other" panel starts the picture picker for a result.
        other(chat, 0)
        val picker = shadowOf(chat).nextStartedActivityForResult.intent
        val file = File(RuntimeEnvironment.getApplication().filesDir, "photo.jpg").apply { writeBytes(ByteArray(64)) }
        // The picker's reply is built by hand: an OK result whose selection list holds one
        // LocalMedia with the file's path.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
            Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia().apply { path = file.path })))
        // A sent picture shows as a right-side image in the sender's chat.
        AppTestHost.idleUntil("amy's chat shows the picture") { frame(); AppTestHost.find(chat, R.id.right_image).size == 1 }

        AppTestHost.logIn(bob)
        val bobs = open(amy.reg_user.userid)
        // In the receiver's chat, the same picture arrives as a left-side image.
        AppTestHost.idleUntil("bob's chat shows it") { frame(); AppTestHost.find(bobs, R.id.left_image).size == 1 }
    }

    @Test
    fun luckyBagFromChatTakesItsPriceAndGivesAGift() {
        val amy = AppTestHost.register("13800001737", "amy")
        val bob = AppTestHost.register("13800001738", "bob")
        AppTestHost.logIn(amy)
        val chat = open(bob.reg_user.userid)
        // Entry 2 of the panel opens the gift panel as a dialog.
        other(chat, 2)
        val panel = ShadowDialog.getLatestDialog() as GiftDialog
        pause()
        panel.findViewById<View>(R.id.tvBagTitle).performClick()
        // The dialog's views are searched from its window's decor view, since they are not part of
        // the chat activity.
        AppTestHost.idleUntil("the bag tab lists the lucky bag") { frame(); texts(panel.window!!.decorView, R.id.tvName).contains("Lucky bag") }
        pause()
        panel.findViewById<View>(R.id.giftDonate).performClick()
        // The coin balance is a string: 100 minus the bag's price of 30 gives "70".
        AppTestHost.idleUntil("the bag's 30 coins leave amy's 100") { UserManager.getInstance().userInfo.coin == "70" }
        AppTestHost.idleUntil("the chat shows the gift it gave") { frame(); AppTestHost.find(chat, R.id.right_donte_gift_img).size == 1 }
    }

    @Test
    fun greetingSuggestedByServerSendsEachUserAHello() {
        val amy = AppTestHost.register("13800001739", "amy")
        val bob = AppTestHost.register("13800001740", "bob")
        AppTestHost.logIn(amy)
        // A home screen is needed to show the greeting suggestion the backend pushes.
        Robolectric.buildActivity(MainHomeActivity::class.java).setup()
        LocalServers.backend().suggestGreeting(amy.reg_user.userid, bob.reg_user.userid)
        AppTestHost.idleUntil("the suggestion lists bob") {
            // The dialog may not exist yet, so null fails the check until it appears and lists
            // exactly one name.
            frame(); ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView, R.id.tvName) } == listOf("bob")
        }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvGreet).performClick()
        // The dialog closes once the greeting has been sent.
        AppTestHost.idleUntil("the greeting goes out") { !dialog.isShowing }

        AppTestHost.logIn(bob)
        // A blocking query of the chat SDK's recent contacts, made in the receiver's session.
        val recent = NIMClient.getService(MsgService::class.java).queryRecentContactsBlock()
        // The receiver has exactly one recent contact, the sender, with "Hi!" as the last message.
        assertEquals(listOf(amy.reg_user.userid to "Hi!"), recent.map { it.contactId to it.content })
    }

    /** Taps the red packet card [index] and opens the packet: the text the chat's packet dialog then shows. */
    private fun openPacket(chat: P2PChatActivity, index: Int): String {
        // A second passes first, as between taps, so the tap on the card is handled.
        pause()
        AppTestHost.find(chat, R.id.redpacket_layout)[index].performClick()
        AppTestHost.idleUntil("the closed packet shows") {
            (ShadowDialog.getLatestDialog() as? HomeRedPackageDialog)?.findViewById<View>(R.id.tv_red_package_open)?.isShown == true
        }
        val closed = ShadowDialog.getLatestDialog()
        closed.findViewById<View>(R.id.tv_red_package_open).performClick()
        // Opening the packet swaps in a new dialog, so the wait is for a dialog that is not the
        // closed one.
        AppTestHost.idleUntil("the chat shows what picking gave") { ShadowDialog.getLatestDialog() !== closed }
        val opened = ShadowDialog.getLatestDialog()
        // The opened dialog is closed after its text is read, so the next call starts with no
        // packet dialog on top.
        return opened.findViewById<TextView>(R.id.tv_red_package_content).text.toString().also {
            opened.findViewById<View>(R.id.iv_red_package_close).performClick()
        }
    }

    private fun open(sessionId: String): P2PChatActivity {
        // The session id is the other user's id, given in the activity's SESSION_ID extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), P2PChatActivity::class.java).putExtra(P2PChatActivity.SESSION_ID, sessionId)
        return Robolectric.buildActivity(P2PChatActivity::class.java, intent).setup().get()
    }

    /** The chat's "other" panel, then its entry [index]: 0 picture, 1 call, 2 gift. */
    private fun other(chat: P2PChatActivity, index: Int) {
        // The chat handles the panel toggle and then the entry tap, with a second passing before
        // each.
        pause()
        chat.findViewById<View>(R.id.ivOther).performClick()
        pause()
        // The entry index is the child position in the panel's list, which holds only the shown
        // rows.
        chat.findViewById<RecyclerView>(R.id.rvOther).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects, depth first, the texts of every TextView with the given id under a view, including
     * the view itself.
     */
    private fun texts(view: View, id: Int): List<String> = when {
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    /**
     * Moves the main looper 50 ms ahead, so polling loops let timed work in the chat run between
     * checks.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** A second passes, as between a user's taps. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
