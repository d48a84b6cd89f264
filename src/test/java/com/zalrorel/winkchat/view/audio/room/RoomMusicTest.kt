/*
 * Runs the owner's music panel in an audio room under Robolectric and records the audio engine's
 * mixing events. The test fills a MediaStore provider with one phone song, sends a second song
 * over HTTP to ServerManager's upload page on the loopback address, and picks both in
 * AddMusicActivity. It then hands the result back to the room by hand. Play, pause, repeat and
 * removal are checked against the recorded event codes, the play icon and
 * BackgroundMusicManagerImpl's list and mode. Each tap waits 600 ms of looper time through pause,
 * so taps in a row are spaced apart.
 */
package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.webService.ServerManager
import com.zalrorel.winkchat.module.chat.call.SimpleAVChatStateObserver
import com.zalrorel.winkchat.utils.extend.getFileUri
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicTest.MediaProvider
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import com.zalrorel.winkchat.view.audio.room.adapter.AddMusicAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The room's music panel: the owner adds a song of the phone and one sent from a computer to the LAN upload page,
 * plays, pauses and resumes one, turns repeat on and takes it off the list; the audio engine follows each tap.
 */
@RunWith(RobolectricTestRunner::class)
class RoomMusicTest {
    @Test
    fun ownerAddsSongsPlaysPausesRepeatsAndRemovesOne() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        // The test provider is registered under the MediaStore authority, so the inserted row is
        // what AddMusicActivity finds as the phone's songs.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        // A 5-byte file is enough, because ShadowMediaPlayer does not decode the data.
        val file = File(app.filesDir, "Blue.mp3").apply { writeBytes(ByteArray(5) { 1 }) }
        app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, "Blue.mp3")
            put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
            put(MediaStore.MediaColumns.SIZE, 5)
            put(MediaStore.Audio.AudioColumns.DURATION, 180000)
        })
        AppTestHost.logIn(AppTestHost.register("13800001441", "bob"))
        // The observer adds each mixing event to this list, and the checks below compare it to the
        // PLAYING and PAUSED codes.
        val engine = mutableListOf<Int>()
        AVChatManager.getInstance().observeAVChatState(object : SimpleAVChatStateObserver() {
            override fun onAudioMixingEvent(event: Int) {
                engine += event
            }
        }, true)
        val room = iPost.createChatRoom("bob's tunes", "", 0, 0, "", 0, true).blockingFirst().result
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)

        // The music panel's "add music" opens the phone's songs.
        openMusicPanel(screen)
        screen.musicView.findViewById<View>(R.id.tvMusicAddMusic).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        // The add screen is built from the intent that the room started for a result.
        val add = Robolectric.buildActivity(AddMusicActivity::class.java, request.intent).setup().get()
        AppTestHost.passUntil("the phone's song is listed") { add.dataList.size == 1 }
        // A song sent from a computer's browser to the LAN upload page joins the list at its top; both are picked and
        // handed back to the room.
        add.findViewById<View>(R.id.tvAddMusicFromPC).performClick()
        AppTestHost.idleUntil("the page's address shows") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.upload_music_server_url) != null }
        val page = ShadowDialog.getLatestDialog()
        // The dialog's address must end with ServerManager.PORT and a slash.
        assertTrue(page.findViewById<TextView>(R.id.upload_music_server_url).text.endsWith(":${ServerManager.PORT}/"))
        // The upload goes straight to the server on the loopback address, as a browser in the same
        // network would send it.
        val upload = URL("http://127.0.0.1:${ServerManager.PORT}/upload").openConnection() as HttpURLConnection
        upload.doOutput = true
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=b1")
        upload.outputStream.use {
            // The body has one part named Green.mp3, whose data is "ID3". The CRLF after it
            // belongs to the delimiter, so the server writes 3 bytes.
            it.write("--b1\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Green.mp3\"\r\n\r\nID3\r\n--b1--\r\n".toByteArray())
        }
        // Reading the response waits until the server has written the file and answered.
        upload.inputStream.use { it.readBytes() }
        AppTestHost.idleUntil("the sent song is listed") { add.dataList.size == 2 }
        pause()
        // The dialog's stop button stops the server before playback starts.
        page.findViewById<View>(R.id.upload_music_server_stop).performClick()
        // A tap on a song plays it, and a tap on the other plays that one instead: the first player is let go, the second
        // when the screen closes.
        add.dataList.forEach {
            // Each song's URI is given a 600000 ms duration and no preparation delay, so
            // ShadowMediaPlayer can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(add, add.getFileUri(File(it.t.path))), ShadowMediaPlayer.MediaInfo(600000, 0))
        }
        val songs = add.findViewById<RecyclerView>(R.id.rv).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        songs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cv).performClick()
        val first = (songs.adapter as AddMusicAdapter).mediaPlayer!!
        songs.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cv).performClick()
        // END is the shadow's state after release, so the first player was let go when the second
        // song was tapped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        val second = (songs.adapter as AddMusicAdapter).mediaPlayer!!
        add.findViewById<View>(R.id.tvSelectAll).performClick()
        add.findViewById<View>(R.id.tvRight).performClick()
        AppTestHost.idleUntil("the picked songs are handed back") { add.isFinishing }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).state)
        // The add screen's own result code and intent are given back to the room, as in a real
        // return.
        shadowOf(screen).receiveResult(request.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        // The song from the computer is first, matching its place at the top of the add screen's
        // list.
        assertEquals(listOf("Green.mp3", "Blue.mp3"), BackgroundMusicManagerImpl.musicList.map { File(it.path).name })

        openMusicPanel(screen)
        val play = screen.musicView.findViewById<ImageView>(R.id.ivMusicPlay)
        // Names are shown without their extension.
        assertEquals(listOf("Green", "Blue"), shown(screen))
        row(screen, 0).performClick()
        // The list must hold exactly one PLAYING event, so the tap started the song only once.
        AppTestHost.idleUntil("the song plays") { engine == listOf(PLAYING) }
        assertEquals(R.mipmap.icon_sus, shadowOf(play.drawable).createdFromResId)

        tap(play)
        AppTestHost.idleUntil("the song is paused") { engine.last() == PAUSED }
        assertEquals(R.mipmap.icon_paly, shadowOf(play.drawable).createdFromResId)
        tap(play)
        AppTestHost.idleUntil("the song goes on") { engine == listOf(PLAYING, PAUSED, PLAYING) }
        assertEquals(R.mipmap.icon_sus, shadowOf(play.drawable).createdFromResId)

        // The mode button turns repeating the one song on.
        tap(screen.musicView.findViewById(R.id.ivMusicMode))
        // One tap on the mode button leaves playMusicMode at 0.
        assertEquals(0, BackgroundMusicManagerImpl.playMusicMode)

        // In edit mode a tap takes the playing song off the list: with repeat on, the next one plays.
        tap(screen.musicView.findViewById(R.id.tvMusicEditList))
        row(screen, 0).performClick()
        pause()
        // Removing the playing song adds a fourth event to PLAYING, PAUSED, PLAYING, and the next
        // line checks that it is PLAYING.
        AppTestHost.idleUntil("the next song plays") { engine.size == 4 }
        assertEquals(PLAYING, engine.last())
        // Only the phone song is left, identified by its file's path.
        assertEquals(listOf(file.path), BackgroundMusicManagerImpl.musicList.map { it.path })
        assertEquals(listOf("Blue"), shown(screen))
    }

    private fun openMusicPanel(screen: AudioRoomActivity) {
        pause()
        screen.findViewById<View>(R.id.function_list).performClick()
        pause()
        // The row's click is handled by the parent of the label text view, so the parent is what
        // gets tapped.
        val menu = ShadowDialog.getLatestDialog()
        (AppTestHost.find(menu.window!!.decorView, R.id.tv).single { (it as TextView).text == screen.getString(R.string.Live_Music) }.parent as View).performClick()
        pause()
    }

    /**
     * The list is laid out before each use, so the view holders for its rows exist.
     */
    private fun rows(screen: AudioRoomActivity) =
        screen.musicView.findViewById<RecyclerView>(R.id.rvMusic).apply { measure(0, 0); layout(0, 0, 1000, 3000) }

    private fun row(screen: AudioRoomActivity, index: Int) = rows(screen).findViewHolderForAdapterPosition(index)!!.itemView

    private fun shown(screen: AudioRoomActivity) = AppTestHost.shown(rows(screen), R.id.tvName)

    /**
     * After the tap, the looper runs once more so the click's posted work finishes before any
     * check.
     */
    private fun tap(view: View) {
        pause()
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This moves the main looper's clock on 600 ms and runs whatever is due in that time.
     */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private companion object {
        // These are the mixing event codes that the checks above expect from the engine for
        // playing and paused.
        const val PLAYING = 3101
        const val PAUSED = 3104
    }
}
