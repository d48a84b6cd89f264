/*
 * Checks room chat by pairing a room screen under one account with a raw NIM chat-room observer
 * under another. Each test first registers an observer with ChatRoomServiceObserver and enters the
 * room through ChatRoomService, collecting what arrives into a local list. It then logs in as the
 * other account and acts on AudioRoomActivity. Checks on the sender's own screen read its views,
 * and checks on delivery read the collected list. The observer and the room entry must come before
 * the sends, or the messages pass unseen.
 */
package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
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
import java.io.File

/**
 * In-room chat: text typed in the room screen's input bar shows in the sender's message list and reaches the other
 * members, as do an expression from the panel and a photo the owner picks there; the room's message asking to follow its host follows her from her card.
 */
@RunWith(RobolectricTestRunner::class)
class RoomChatTest {
    @Test
    fun typedTextReachesTheRoom() {
        val amy = AppTestHost.register("13800001331", "amy", withPhoto = true)
        val bob = AppTestHost.register("13800001332", "bob", withPhoto = true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's talk", "", 0, 1, "", 0, false).blockingFirst().result
        // amy is in her room's chat: what reaches her account is kept.
        val received = mutableListOf<String>()
        // The true argument registers the observer. Text keeps its content; other messages are
        // kept as their attachment's JSON, or as "" when they have neither.
        NIMClient.getService(ChatRoomServiceObserver::class.java)
            .observeReceiveMessage(Observer<List<ChatRoomMessage>> { list -> list.forEach { received.add(it.content ?: it.attachment?.toJson(false) ?: "") } }, true)
        // amy enters the room through the SDK and not through a room screen, so the only screen in
        // this test is bob's.
        NIMClient.getService(ChatRoomService::class.java).enterChatRoom(EnterChatRoomData(room.roomid.toString()))

        AppTestHost.logIn(bob)
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        // Tapping the input prompt shows the real input bar, checked just after.
        screen.findViewById<View>(R.id.input_alert_layout).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.input_layout).visibility)
        screen.findViewById<EditText>(R.id.input).setText("hello room")
        screen.findViewById<View>(R.id.tvMsgSend).performClick()
        AppTestHost.idleUntil("bob's message list shows his text") {
            // The message list is laid out before its texts are read, so that its rows exist.
            texts(screen.findViewById<RecyclerView>(R.id.message_list).apply { measure(0, 0); layout(0, 0, 1000, 3000) })
                .any { it.contains("hello room") }
        }
        AppTestHost.idleUntil("amy receives it") { "hello room" in received }

        // bob, on no seat, is offered the expressions that aren't for the seats only; the one he taps reaches amy.
        screen.findViewById<View>(R.id.emoji).performClick()
        // The panel lists exactly one expression, Wink; a second entry would make the equality
        // fail.
        AppTestHost.idleUntil("the expressions show") { AppTestHost.shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tv) == listOf("Wink") }
        (AppTestHost.find(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tv)[0].parent as View).performClick()
        // The expression arrives as an attachment, so its JSON is searched for room.expression.
        AppTestHost.idleUntil("amy receives the expression") { received.any { "room.expression" in it } }

        // After 30 s in the room bob is asked to follow its host: the message opens amy's card, where he follows her.
        AppTestHost.passUntil("the follow message shows", 60000) { screen.findViewById<View>(R.id.followMsg).visibility == View.VISIBLE }
        // The dialog showing before the tap is kept; the card is the first dialog that differs
        // from it and is showing.
        val before = ShadowDialog.getLatestDialog()
        screen.findViewById<View>(R.id.followOk).performClick()
        AppTestHost.idleUntil("amy's card opens") { ShadowDialog.getLatestDialog().let { it != before && it.isShowing } }
        val card = ShadowDialog.getLatestDialog()
        card.findViewById<View>(R.id.ll_follow).performClick()
        // Once amy is followed, the button offers IM_UnFollow.
        AppTestHost.idleUntil("the card shows amy followed") { card.findViewById<TextView>(R.id.tv_follow).text == screen.getString(R.string.IM_UnFollow) }
    }

    /** A photo the owner picks from the input bar reaches the room's members as an image. */
    @Test
    fun ownersPhotoReachesTheRoom() {
        val amy = AppTestHost.register("13800001333", "amy", withPhoto = true)
        val bob = AppTestHost.register("13800001334", "bob", withPhoto = true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's gallery", "", 0, 1, "", 0, false).blockingFirst().result
        // bob is in the room's chat: the kinds of message that reach his account are kept.
        AppTestHost.logIn(bob)
        // Only message types are kept here, since an image's content is not compared.
        val received = mutableListOf<MsgTypeEnum>()
        NIMClient.getService(ChatRoomServiceObserver::class.java)
            .observeReceiveMessage(Observer<List<ChatRoomMessage>> { list -> list.forEach { received.add(it.msgType) } }, true)
        // bob enters the room through the SDK before amy's screen opens, so he is in it when the
        // photo is sent.
        NIMClient.getService(ChatRoomService::class.java).enterChatRoom(EnterChatRoomData(room.roomid.toString()))

        AppTestHost.logIn(amy)
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        screen.findViewById<View>(R.id.input_alert_layout).performClick()
        // select_img starts the picker for a result; receiveResult answers that exact intent with
        // a 16-byte file from the cache dir.
        screen.findViewById<View>(R.id.select_img).performClick()
        val photo = File(app.cacheDir, "snap.jpg").apply { writeBytes(ByteArray(16) { 3 }) }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia().apply { path = photo.path })))
        // The photo counts as delivered once an image-type message has reached bob's observer.
        AppTestHost.idleUntil("bob receives amy's photo") { MsgTypeEnum.image in received }
    }

    /**
     * Collects the text of every TextView under v, depth first; EditText counts as a TextView, and
     * other views add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
