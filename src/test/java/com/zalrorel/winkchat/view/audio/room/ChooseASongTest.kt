/*
 * Drives two accounts through the song library under Robolectric. amy's phone gets one MediaStore
 * song whose bytes come from a registered stream. She scans and uploads it from
 * UploadMusicActivity, and bob then searches for it from his own room and picks it. Each screen is
 * built from the intent the previous screen recorded as started, so the taps must come in this
 * order. The checks read the activities' own lists and the static
 * BackgroundMusicManagerImpl.musicList.
 */
package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.time.Duration

/** The room's song library: a song of the phone uploaded to it is found by others' searches and picked into the room. */
@RunWith(RobolectricTestRunner::class)
class ChooseASongTest {
    @Test
    fun uploadedSongIsFoundAndPickedIntoTheRoomList() {
        val app = RuntimeEnvironment.getApplication()
        // The storage permissions are granted before any screen is built, so the upload page's
        // scan starts without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The phone's music: one song in MediaStore, with its file.
        val songs = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // insert may return null, hence the !! at its end; the returned uri is the key for the
        // stream supplier below.
        val song = app.contentResolver.insert(songs, ContentValues().apply {
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/")
            put(MediaStore.MediaColumns.DISPLAY_NAME, "Night Song.mp3")
            put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
            // SIZE is 5 to match the five bytes the supplier below hands out for this uri.
            put(MediaStore.MediaColumns.SIZE, 5)
            // MediaStore durations are in milliseconds: 180000 is three minutes.
            put(MediaStore.Audio.AudioColumns.DURATION, 180000)
        })!!
        // Each open of the song's uri gets a fresh stream of five bytes, each of value 1, so the
        // upload has a file to read.
        shadowOf(app.contentResolver).registerInputStreamSupplier(song) { ByteArrayInputStream(ByteArray(5) { 1 }) }
        AppTestHost.logIn(AppTestHost.register("13800001421", "amy"))

        // amy uploads it from the song screen's upload page.
        val choose = Robolectric.buildActivity(ChooseASongActivity::class.java, Intent(app, ChooseASongActivity::class.java)).setup().get()
        choose.findViewById<View>(R.id.tvUpload).performClick()
        // nextStartedActivity pops the intent the tvUpload tap recorded, and the upload page is
        // built from it.
        val upload = Robolectric.buildActivity(UploadMusicActivity::class.java, shadowOf(choose).nextStartedActivity).setup().get()
        upload.findViewById<View>(R.id.llScan).performClick()
        AppTestHost.passUntil("the scan lists the song") { AppTestHost.shown(upload, R.id.tvName).isNotEmpty() }
        // The scan shows the display name "Night Song.mp3" without its extension.
        assertEquals(listOf("Night Song"), AppTestHost.shown(upload, R.id.tvName))
        AppTestHost.find(upload, R.id.ivProgress).single().performClick()
        // single() also requires the scan to hold exactly one song; the condition is met once that
        // song's row is marked selected.
        AppTestHost.idleUntil("the song is uploaded") { upload.dataList!!.single().isSelect }
        upload.finish()

        // bob, in his room, opens the song screen from the music panel of the room's menu, searches the library,
        // finds amy's song and picks it: it is downloaded into the room's music list.
        AppTestHost.logIn(AppTestHost.register("13800001422", "bob"))
        // bob's room comes from the first emission of createChatRoom; its result is the room
        // passed to openRoom.
        val room = iPost.createChatRoom("bob's tunes", "", 0, 0, "", 0, true).blockingFirst().result
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        // One second of main-looper time passes before the menu button is tapped, and again before
        // the menu dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.findViewById<View>(R.id.function_list).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val menu = ShadowDialog.getLatestDialog()
        (AppTestHost.find(menu.window!!.decorView, R.id.tv).single { (it as TextView).text == screen.getString(R.string.Live_Music) }.parent as View).performClick()
        screen.musicView.findViewById<View>(R.id.tvMusicChooseASong).performClick()
        // The song screen bob opens is built from the intent the room screen recorded when the
        // music panel's entry was tapped.
        val bobs = Robolectric.buildActivity(ChooseASongActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        bobs.findViewById<View>(R.id.tvShear).performClick()
        bobs.findViewById<EditText>(R.id.et).run {
            setText("night")
            // onEditorAction with IME_ACTION_SEARCH runs the field's editor-action listener, as
            // the keyboard's search key would.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        val results = bobs.findViewById<View>(R.id.rv)
        AppTestHost.passUntil("the search finds the song") { AppTestHost.shown(results, R.id.tvName) == listOf("Night Song") }
        // The description line of the one result ends with the uploader's name.
        assertTrue(AppTestHost.shown(results, R.id.tvDescribe).single().endsWith("amy"))
        AppTestHost.find(results, R.id.tvGet).single().performClick()
        // musicList is static, so this reads the room's music list without going through the
        // screen.
        AppTestHost.idleUntil("the song joins the room's music") { BackgroundMusicManagerImpl.musicList.any { it.title == "Night Song" } }
        // With a song in the room's list, the music panel hides its choose-a-song entry.
        assertEquals(View.GONE, screen.musicView.findViewById<View>(R.id.tvMusicChooseASong).visibility)
    }
}
