// Stands in for SVGAPlayer's SVGAParser: fetches an animation file from a URL (through HttpURLConnection, so the
// app's HttpResponseCache keeps it) or from the assets, off the main thread, and reports on the main thread:
// onComplete once the file was read, onError when it can't be had. It has no SVGA decoder, so the entity it
// hands on holds no frames.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.URL
import java.util.concurrent.Executors

class SVGAParser(context: Context) {
    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    open class FileDownloader {
        /** Reads the whole file, then calls complete; failure gets what went wrong. Returns a cancel. */
        open fun resume(url: URL, complete: (InputStream) -> Unit, failure: (Exception) -> Unit): () -> Unit {
            var cancelled = false
            threads.execute {
                try {
                    val bytes = url.openStream().use { it.readBytes() }
                    if (!cancelled) complete(ByteArrayInputStream(bytes))
                } catch (e: Exception) {
                    if (!cancelled) failure(e)
                }
            }
            return { cancelled = true }
        }
    }

    private val context = context.applicationContext
    var fileDownloader = FileDownloader()

    fun decodeFromURL(url: URL, callback: ParseCompletion?): (() -> Unit)? =
        fileDownloader.resume(url, { report(callback, true) }, { report(callback, false) })

    fun decodeFromAssets(name: String, callback: ParseCompletion?) {
        threads.execute {
            val read = try {
                context.assets.open(name).use { it.readBytes() }
                true
            } catch (e: Exception) {
                false
            }
            report(callback, read)
        }
    }

    private fun report(callback: ParseCompletion?, read: Boolean) {
        // Any readable file gives onComplete, even one that is not SVGA, whereas SVGAPlayer's
        // parser calls onError when decoding fails.
        main.post { if (read) callback?.onComplete(SVGAVideoEntity()) else callback?.onError() }
    }

    companion object {
        private val threads = Executors.newCachedThreadPool()
        private val main = Handler(Looper.getMainLooper())
    }
}
