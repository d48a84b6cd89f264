package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

/** The room's song library: a song of the phone uploaded to it is found by others' searches and picked into the room. */
@RunWith(RobolectricTestRunner::class)
class ChooseASongTest {
    @Test
    fun uploadedSongIsFoundAndPickedIntoTheRoomList() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The phone's music: one song in MediaStore, with its file.
        val songs = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val song = app.contentResolver.insert(songs, ContentValues().apply {
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/")
            put(MediaStore.MediaColumns.DISPLAY_NAME, "Night Song.mp3")
            put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
            put(MediaStore.MediaColumns.SIZE, 5)
            put(MediaStore.Audio.AudioColumns.DURATION, 180000)
        })!!
        shadowOf(app.contentResolver).registerInputStreamSupplier(song) { ByteArrayInputStream(ByteArray(5) { 1 }) }
        AppTestHost.logIn(AppTestHost.register("13800001421", "amy"))

        // amy uploads it from the song screen's upload page.
        val choose = Robolectric.buildActivity(ChooseASongActivity::class.java, Intent(app, ChooseASongActivity::class.java)).setup().get()
        choose.findViewById<View>(R.id.tvUpload).performClick()
        val upload = Robolectric.buildActivity(UploadMusicActivity::class.java, shadowOf(choose).nextStartedActivity).setup().get()
        upload.findViewById<View>(R.id.llScan).performClick()
        AppTestHost.passUntil("the scan lists the song") { AppTestHost.shown(upload, R.id.tvName).isNotEmpty() }
        assertEquals(listOf("Night Song"), AppTestHost.shown(upload, R.id.tvName))
        AppTestHost.find(upload, R.id.ivProgress).single().performClick()
        AppTestHost.idleUntil("the song is uploaded") { upload.dataList!!.single().isSelect }
        upload.finish()

        // bob searches the library, finds amy's song and picks it: it is downloaded into the room's music list.
        AppTestHost.logIn(AppTestHost.register("13800001422", "bob"))
        val bobs = Robolectric.buildActivity(ChooseASongActivity::class.java, Intent(app, ChooseASongActivity::class.java)).setup().get()
        bobs.findViewById<View>(R.id.tvShear).performClick()
        bobs.findViewById<EditText>(R.id.et).run {
            setText("night")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        val results = bobs.findViewById<View>(R.id.rv)
        AppTestHost.passUntil("the search finds the song") { AppTestHost.shown(results, R.id.tvName) == listOf("Night Song") }
        assertTrue(AppTestHost.shown(results, R.id.tvDescribe).single().endsWith("amy"))
        AppTestHost.find(results, R.id.tvGet).single().performClick()
        AppTestHost.idleUntil("the song joins the room's music") { BackgroundMusicManagerImpl.musicList.any { it.title == "Night Song" } }
    }
}
