/*
 * Runs a hand-written HTTP server on plain sockets and reports what it does through broadcasts.
 * startService opens the server socket on a background thread and starts one thread per accepted
 * connection. Each thread runs serve, which reads requests off the socket, copies each body to a
 * mapped cache file and either writes uploaded parts into the music folder or deletes one there.
 * Every step is sent through report as a broadcast of a status code, and onReceive turns each code
 * back into the matching CallListener call. The server socket and the atomic count of open
 * connections are the only state the threads share, and stopService only has an effect after
 * startService has bound the port.
 */
package com.zalrorel.winkchat.module.webService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.luck.picture.lib.entity.LocalMedia
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicInteger

/**
 * The upload server of room music: an HTTP server on port 6543 of this device. A browser in the same network
 * gets a page to send music files, which are kept in the app's music folder, and to delete them again. The
 * server threads report what happens as broadcasts of [ACTION]; this receiver, registered by the screen, hands
 * them to the listener on the main thread.
 */
class ServerManager(context: Context, private val listener: CallListener) : BroadcastReceiver() {

    /**
     * onReceive calls each method with the status code's value: the local IPv4 address, the error
     * message, the bare file name, or a LocalMedia built from the full path.
     */
    interface CallListener {
        fun onServerStart(ip: String?)
        fun onServerStop()
        fun onServerError(message: String?)
        fun onClientConnect()
        fun startUpload(name: String)
        fun onClientLeave()
        fun acceptFile(media: LocalMedia?)
        fun delFile(media: LocalMedia?)
    }

    companion object {
        /**
         * report also sets this package on every broadcast, so only this app's receivers get them.
         */
        const val ACTION = "com.yanzhenjie.andserver.receiver"
        const val PORT = 6543
        /**
         * These codes travel in the "status" extra, and onReceive ignores any other code,
         * including the default 0.
         */
        private const val START = 1
        private const val STOP = 2
        private const val ERROR = 3
        private const val CONNECT = 4
        private const val LEAVE = 5
        private const val UPLOAD = 6
        private const val ACCEPT = 7
        private const val DELETE = 8
    }

    /**
     * The server threads outlive any screen, so broadcasts, the music folder and the cache use the
     * application context only.
     */
    private val appContext = context.applicationContext
    private val musicDir = File(appContext.filesDir, "music")
    /**
     * The accept thread sets this once the port is bound, and stopService reads it from another
     * thread; it stays null until then.
     */
    private var server: ServerSocket? = null
    /**
     * This counts open connections across all serve threads, so that only the first to open and
     * the last to close send CONNECT and LEAVE.
     */
    private val clients = AtomicInteger()

    /**
     * This returns at once. If the port is taken, the ServerSocket constructor throws and ERROR
     * carries its message.
     */
    fun startService(context: Context) {
        Thread {
            try {
                val socket = ServerSocket(PORT)
                server = socket
                musicDir.mkdirs()
                // The address handed on is the first non-loopback IPv4 address of any interface,
                // or null when there is none.
                report(START, localIp())
                while (true) {
                    val client = socket.accept()
                    Thread { serve(client) }.start()
                }
            } catch (e: Exception) {
                // Closing the socket in stopService ends accept() too; only other failures are errors.
                if (server?.isClosed == true) report(STOP) else report(ERROR, e.message)
            }
        }.start()
    }

    /**
     * Closing the socket makes the blocked accept throw, and startService then reports STOP.
     * Before the port is bound, server is still null and this does nothing.
     */
    fun stopService(context: Context) {
        server?.close()
    }

    override fun onReceive(context: Context, intent: Intent) {
        val value = intent.getStringExtra("value")
        when (intent.getIntExtra("status", 0)) {
            START -> listener.onServerStart(value)
            STOP -> listener.onServerStop()
            ERROR -> listener.onServerError(value)
            CONNECT -> listener.onClientConnect()
            LEAVE -> listener.onClientLeave()
            UPLOAD -> listener.startUpload(value ?: "")
            ACCEPT -> listener.acceptFile(mediaOf(File(value ?: "")))
            DELETE -> listener.delFile(mediaOf(File(value ?: "")))
        }
    }

    private fun report(status: Int, value: String? = null) {
        appContext.sendBroadcast(Intent(ACTION).setPackage(appContext.packageName).putExtra("status", status).putExtra("value", value))
    }

    /**
     * The MIME type is made from the file's extension, for example "Blue.mp3" gives "audio/mp3".
     * For DELETE the file is already gone, so File.length reports 0.
     */
    private fun mediaOf(file: File) = LocalMedia().apply {
        path = file.path
        fileName = file.name
        size = file.length()
        mimeType = "audio/" + file.extension
    }

    private fun localIp(): String? = NetworkInterface.getNetworkInterfaces()?.toList()
        ?.flatMap { it.inetAddresses.toList() }
        ?.firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress

    /**
     * One browser connection, kept open between requests. The first open connection counts as the client
     * coming, the last one closing as it leaving.
     */
    private fun serve(socket: Socket) {
        // With 0 open connections, this increment gives 1 and sends CONNECT.
        if (clients.incrementAndGet() == 1) report(CONNECT)
        try {
            // A read that waits longer than 15 s throws SocketTimeoutException, which ends the
            // loop and closes the connection.
            socket.soTimeout = 15000
            val input = BufferedInputStream(socket.getInputStream())
            val output = socket.getOutputStream()
            while (true) {
                val requestLine = readLine(input) ?: break
                val headers = HashMap<String, String>()
                while (true) {
                    val line = readLine(input) ?: break
                    if (line.isEmpty()) break
                    // Names are lowercased, so "Content-Length: 42" is stored as "content-length"
                    // → "42". A repeated header keeps its last value.
                    headers[line.substringBefore(':').trim().lowercase()] = line.substringAfter(':').trim()
                }
                // The body is read whatever the method is, so the next request starts at the right
                // byte. A missing or non-numeric length counts as 0.
                val body = readBytes(input, headers["content-length"]?.toIntOrNull() ?: 0)
                // "GET / HTTP/1.1" splits into "GET" and "/". A request line with no space gets
                // "/" as its target.
                val (method, target) = requestLine.split(' ').let { it[0] to it.getOrElse(1) { "/" } }
                val path = target.substringBefore('?')
                when {
                    method == "GET" && path == "/" -> respond(output, "200 OK", page())
                    method == "POST" && path == "/upload" -> {
                        upload(headers["content-type"] ?: "", body)
                        redirect(output)
                    }
                    method == "POST" && path == "/delete" -> {
                        // "/delete?name=Blue%20Song.mp3" gives "Blue Song.mp3". File(name).name
                        // keeps only the last path segment, so "a/b.mp3" deletes "b.mp3" in the
                        // music folder.
                        val name = URLDecoder.decode(target.substringAfter("name=", ""), "UTF-8")
                        val file = File(musicDir, File(name).name)
                        if (name.isNotEmpty() && file.delete()) report(DELETE, file.path)
                        redirect(output)
                    }
                    else -> respond(output, "404 Not Found", "")
                }
            }
        } catch (e: Exception) {
            // A closed or idle connection ends here.
        } finally {
            socket.close()
            // The last connection to close brings the count back to 0 and sends LEAVE.
            if (clients.decrementAndGet() == 0) report(LEAVE)
        }
    }

    private fun page(): String {
        // Each file name is URL-encoded into the delete form's query and HTML-escaped in the
        // visible text.
        val files = musicDir.listFiles()?.sortedBy { it.name }.orEmpty().joinToString("") {
            "<li>${escape(it.name)} <form style=\"display:inline\" method=\"post\" action=\"/delete?name=" +
                java.net.URLEncoder.encode(it.name, "UTF-8") + "\"><button>Delete</button></form></li>"
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Music</title></head><body>" +
            "<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">" +
            "<input type=\"file\" name=\"file\" accept=\"audio/*\" multiple> <button>Upload</button></form>" +
            "<ul>$files</ul></body></html>"
    }

    /**
     * "&" is replaced first, so the "&" of the entities added after it is not escaped again.
     */
    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /**
     * Keeps every file part of a multipart/form-data body in the music folder.
     */
    private fun upload(contentType: String, body: ByteBuffer) {
        // "multipart/form-data; boundary=b1" gives the delimiter "--b1". Quotes around the
        // boundary value are dropped.
        val boundary = ("--" + contentType.substringAfter("boundary=", "").trim('"')).toByteArray()
        // A size of 2 or less means there was no boundary parameter, only "--".
        if (boundary.size <= 2) return
        var start = indexOf(body, boundary, 0)
        while (start >= 0) {
            // The header block of a part starts after the delimiter and its CRLF.
            val headerStart = start + boundary.size + 2
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
            val next = indexOf(body, boundary, headerStart)
            // The closing "--b1--" has no part headers and no later delimiter after it, so the
            // loop stops there.
            if (headerEnd < 0 || next < 0) break
            val partHeaders = Charsets.UTF_8.decode(range(body, headerStart, headerEnd)).toString()
            // Parts without a filename, such as plain form fields or an empty file input, are
            // skipped.
            val name = partHeaders.substringAfter("filename=\"", "").substringBefore('"')
            if (name.isNotEmpty()) {
                // A file with the same name in the folder is overwritten.
                val file = File(musicDir, File(name).name)
                report(UPLOAD, file.name)
                // The part's data ends with the CRLF that comes before the next boundary.
                FileOutputStream(file).channel.use { it.write(range(body, headerEnd + 4, next - 2)) }
                report(ACCEPT, file.path)
            }
            start = next
        }
    }

    /**
     * duplicate shares the bytes but has its own position and limit, so body itself is never
     * moved.
     */
    private fun range(data: ByteBuffer, from: Int, to: Int): ByteBuffer = data.duplicate().apply { limit(to); position(from) }

    /**
     * This is a plain byte-by-byte scan. It returns -1 when no match starts between from and limit
     * minus the pattern size.
     */
    private fun indexOf(data: ByteBuffer, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.limit() - pattern.size) {
            for (j in pattern.indices) if (data.get(i + j) != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    /**
     * LF ends a line and a trailing CR is dropped. At end of stream, a partial line is returned,
     * and null only when nothing was read.
     */
    private fun readLine(input: InputStream): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) return if (line.size() == 0) null else line.toString("UTF-8")
            if (b == '\n'.code) return line.toString("UTF-8").trimEnd('\r')
            line.write(b)
        }
    }

    /**
     * The body goes to a file in the cache and is read back mapped, so that large uploads stay out of the heap.
     */
    private fun readBytes(input: InputStream, length: Int): ByteBuffer {
        // The spool file is deleted in finally right after mapping. The mapping keeps its data
        // once the file's name is removed.
        val spool = File.createTempFile("body", null, appContext.cacheDir)
        try {
            RandomAccessFile(spool, "rw").use { file ->
                val data = ByteArray(8192)
                var read = 0
                // The loop stops early if the stream ends, so the buffer can be shorter than the
                // declared length.
                while (read < length) {
                    val n = input.read(data, 0, minOf(data.size, length - read))
                    if (n < 0) break
                    file.write(data, 0, n)
                    read += n
                }
                // Only the bytes actually read are mapped.
                return file.channel.map(FileChannel.MapMode.READ_ONLY, 0, read.toLong())
            }
        } finally {
            spool.delete()
        }
    }

    /**
     * Content-Length is sent because the connection stays open, so the browser can find where the
     * response ends. extra must end with its own CRLF.
     */
    private fun respond(output: OutputStream, status: String, html: String, extra: String = "") {
        val bytes = html.toByteArray()
        output.write(("HTTP/1.1 $status\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: ${bytes.size}\r\n" +
            extra + "\r\n").toByteArray())
        output.write(bytes)
        output.flush()
    }

    /**
     * A 303 sends the browser back with a GET of "/", so it shows the page again with the updated
     * file list.
     */
    private fun redirect(output: OutputStream) = respond(output, "303 See Other", "", "Location: /\r\n")
}
