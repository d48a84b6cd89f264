/*
 * Runs the app's local upload server against real HTTP requests on the loopback address. The
 * server reports its life cycle through a CallListener, which here appends to lists that the test
 * waits on. A browser-style multipart upload is sent, then listed, then deleted. The resulting
 * file on disk is checked after each step. The manager must be registered as a broadcast receiver
 * for its ACTION before startService, which is the order the test keeps.
 */
package com.zalrorel.winkchat.module.webService

import android.content.IntentFilter
import android.os.Looper
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ServerManagerTest {
    /**
     * Listener callbacks append here, and awaitEvent reads the list while the test thread waits.
     */
    private val events = mutableListOf<String>()
    /**
     * Accepted media are kept apart from the events so that their file paths can be checked.
     */
    private val accepted = mutableListOf<LocalMedia?>()

    private val listener = object : ServerManager.CallListener {
        override fun onServerStart(ip: String?) { events += "start" }
        override fun onServerStop() { events += "stop" }
        override fun onServerError(message: String?) { events += "error" }
        override fun onClientConnect() { events += "connect" }
        override fun startUpload(name: String) { events += "upload $name" }
        override fun onClientLeave() { events += "leave" }
        override fun acceptFile(media: LocalMedia?) { accepted += media }
        override fun delFile(media: LocalMedia?) { events += "delete " + media?.fileName }
    }

    /**
     * Idles the main looper and sleeps 20 ms between checks, for up to 10 seconds; the assertion
     * message lists the events seen if it times out.
     */
    private fun awaitEvent(event: String) {
        val end = System.currentTimeMillis() + 10000
        while (event !in events && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("$event in $events", event in events)
    }

    private fun request(method: String, path: String, body: ByteArray? = null, type: String? = null): String {
        val connection = URL("http://127.0.0.1:${ServerManager.PORT}$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        // Redirects are not followed, so each response is read as the server sent it.
        connection.instanceFollowRedirects = false
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", type)
            connection.outputStream.use { it.write(body) }
        }
        // Reading inputStream throws on an HTTP error status, which fails the test.
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    @Test
    fun musicSentFromABrowserIsKeptListedAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        val manager = ServerManager(app, listener)
        // ServerManager is passed to registerReceiver, so it receives the ACTION broadcasts.
        app.registerReceiver(manager, IntentFilter(ServerManager.ACTION))
        manager.startService(app)
        awaitEvent("start")

        // Arbitrary bytes; the stored file must match them exactly.
        val song = byteArrayOf(0x49, 0x44, 0x33, 0, 1, 2, 13, 10, 45, 45)
        // The multipart part names the file song.mp3, and boundary b1 matches the Content-Type
        // passed below.
        val body = "--b1\r\nContent-Disposition: form-data; name=\"file\"; filename=\"song.mp3\"\r\nContent-Type: audio/mpeg\r\n\r\n".toByteArray() +
            song + "\r\n--b1--\r\n".toByteArray()
        request("POST", "/upload", body, "multipart/form-data; boundary=b1")
        awaitEvent("upload song.mp3")
        // This loop has no time limit; it ends only once a file has been accepted.
        while (accepted.isEmpty()) shadowOf(Looper.getMainLooper()).idle()
        val file = File(accepted[0]!!.path)
        assertEquals("song.mp3", file.name)
        assertTrue(song.contentEquals(file.readBytes()))
        assertTrue("connect" in events)

        // The root page's listing names the stored file.
        assertTrue(request("GET", "/").contains("song.mp3"))
        request("POST", "/delete?name=song.mp3")
        // The delete request is answered through delFile before the file's absence is checked.
        awaitEvent("delete song.mp3")
        assertFalse(file.exists())

        manager.stopService(app)
        awaitEvent("stop")
    }
}
