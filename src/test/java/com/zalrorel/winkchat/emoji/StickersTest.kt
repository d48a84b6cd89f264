/*
 * Covers custom stickers end to end. The first test uploads a sticker through the sticker manager
 * and the picture picker, sends it from the chat's grid, and has the receiver save it from the
 * preview. The second test uploads two stickers through the API and then reorders and deletes them
 * in the manager. Both read EmojiSelectDialog.diyEmojiList, the shared list that both the grid and
 * the manager show. openStickers opens the grid and waits for a given cell count, since cells fill
 * in after asynchronous loads. frame and pause advance the main looper by 50 ms and one second.
 */
package com.zalrorel.winkchat.emoji

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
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

/** Stickers: one uploaded in the manager is sent from the chat's sticker grid, and its receiver saves it from the
 * preview; the manager moves and deletes them. */
@RunWith(RobolectricTestRunner::class)
class StickersTest {
    @Test
    fun uploadedStickerSentFromChatIsSavedByReceiver() {
        val amy = AppTestHost.register("13800001711", "amy")
        val bob = AppTestHost.register("13800001712", "bob")
        AppTestHost.logIn(amy)
        val chat = openChat(bob.reg_user.userid)
        // One cell means only the add cell is shown, since amy has no stickers yet, and tapping it
        // opens the manager.
        val grid = openStickers(chat, 1)
        grid.getChildAt(0).performClick()
        val manager = Robolectric.buildActivity(EditDiyEmojiA::class.java, shadowOf(chat).nextStartedActivity).setup().get()

        // The manager's add cell opens the picker; the picked picture is uploaded as a sticker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Camera and storage permissions were granted just above so the add cell can open the
        // picker instead of asking for them.
        pause()
        manager.findViewById<RecyclerView>(R.id.rv).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(manager).nextStartedActivityForResult.intent
        // A file of 32 bytes, valued 0 to 31, serves as the picked picture, and only its path goes
        // back in the result.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "sticker.png").apply { writeBytes(ByteArray(32) { it.toByte() }) }
        // Delivers the picker's result to the manager as if the user had picked that file.
        shadowOf(manager).receiveResult(picker, Activity.RESULT_OK,
            Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia().apply { path = file.path })))
        // Two children means the add cell and the uploaded sticker.
        AppTestHost.idleUntil("the manager shows the sticker") { frame(); manager.findViewById<RecyclerView>(R.id.rv).childCount == 2 }
        // This id is the only entry in the shared list; in the chat grid it sits in cell 1, after
        // the add cell.
        val sticker = EmojiSelectDialog.diyEmojiList.single().emid

        // Back in the chat, the grid's sticker cell sends it to bob.
        openStickers(chat, 2).getChildAt(1).performClick()

        AppTestHost.logIn(bob)
        val bobsChat = openChat(amy.reg_user.userid)
        AppTestHost.idleUntil("bob's chat shows amy's sticker") { frame(); AppTestHost.find(bobsChat, R.id.ivDiyEmoji).isNotEmpty() }
        AppTestHost.find(bobsChat, R.id.ivDiyEmoji).single().performClick()
        val preview = Robolectric.buildActivity(PreviewEmojiActivity::class.java, shadowOf(bobsChat).nextStartedActivity).setup().get()
        preview.findViewById<View>(R.id.right_content).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAdd).performClick()
        // The wait passes once the id is in the list twice, and reopening the grid below leaves it
        // there only once.
        AppTestHost.idleUntil("bob saved it") { EmojiSelectDialog.diyEmojiList.count { it.emid == sticker } == 2 }
        openStickers(bobsChat, 2)
        assertEquals("bob's grid reads it back", listOf(sticker), EmojiSelectDialog.diyEmojiList.map { it.emid })
    }

    @Test
    fun managerMovesSelectedStickerFirstAndDeletesIt() {
        AppTestHost.logIn(AppTestHost.register("13800001713", "amy"))
        // Uploads two stickers in order, and ids keeps that order.
        val ids = (1..2).map { upload() }
        val manager = Robolectric.buildActivity(EditDiyEmojiA::class.java).setup().get()
        // The manager shows the shared list, so the list is filled here from the server's
        // stickers.
        EmojiSelectDialog.diyEmojiList.clear()
        EmojiSelectDialog.diyEmojiList.addAll(iPost.getEmoticons().blockingFirst().result)
        val rv = manager.findViewById<RecyclerView>(R.id.rv)
        // tv_right_center switches the grid to editing, where only the two stickers show and there
        // is no add cell.
        manager.findViewById<View>(R.id.tv_right_center).performClick()
        AppTestHost.idleUntil("the edit grid lays out") { frame(); rv.childCount == 2 }
        // Selects the second sticker, so moving it first must reverse ids.
        rv.getChildAt(1).performClick()
        manager.findViewById<View>(R.id.tvMoveToFirst).performClick()
        AppTestHost.idleUntil("the second moves first") { EmojiSelectDialog.diyEmojiList.map { it.emid } == ids.reversed() }

        pause()
        // Cell 0 now holds the second upload, so deleting it leaves only ids[0].
        rv.getChildAt(0).performClick()
        manager.findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        AppTestHost.idleUntil("it is deleted") { EmojiSelectDialog.diyEmojiList.map { it.emid } == listOf(ids[0]) }
        // The server's list must agree with the local one after the delete.
        assertEquals(listOf(ids[0]), iPost.getEmoticons().blockingFirst().result.map { it.emid })
    }

    private fun upload(): String {
        // Eight zero bytes are sent as an image part named file.
        val part = MultipartBody.Part.createFormData("file", "s.png", RequestBody.create(MediaType.parse("image/*"), ByteArray(8)))
        // The upload returns file ids, and addEmoticon takes them as a JSON array string and
        // returns the added stickers.
        val ids = iPost.uploadEmoji(part).execute().body()!!.result
        return iPost.addEmoticon("[\"${ids.single()}\"]").blockingFirst().result.single().emid
    }

    private fun openChat(sessionId: String): P2PChatActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), P2PChatActivity::class.java).putExtra(P2PChatActivity.SESSION_ID, sessionId)
        return Robolectric.buildActivity(P2PChatActivity::class.java, intent).setup().get()
    }

    /** The chat's emoji panel, then its sticker grid, once it shows [cells] cells (the add cell first). */
    private fun openStickers(chat: P2PChatActivity, cells: Int): RecyclerView {
        pause()
        // Taps the emoji button only while the panel has zero height, so a call made with the
        // panel already open leaves it open.
        if (chat.findViewById<View>(R.id.flEmoji).height == 0) chat.findViewById<View>(R.id.ivP2pEmoji).performClick()
        pause()
        chat.findViewById<View>(R.id.ivEmojiDiy).performClick()
        val grid = chat.findViewById<RecyclerView>(R.id.rvEmoji)
        AppTestHost.idleUntil("the sticker grid shows $cells cells") { frame(); grid.childCount == cells }
        pause()
        return grid
    }

    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** A second passes, as between a user's taps. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
