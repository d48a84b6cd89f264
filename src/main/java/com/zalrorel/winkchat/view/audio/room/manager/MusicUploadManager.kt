/*
 * Singleton queue that uploads songs one at a time. add puts a bean on waitDatas and calls next
 * only when nothing is uploading. next moves the head into data, posts its file through
 * ProgressBody, then asks the server to add the uploaded file to the library. done clears data and
 * calls next again. savePaths runs on every queue change, so the cache always equals data plus
 * waitDatas, and each progress change reaches the listeners on whatever thread made it.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.retrofit.MultiPartUtil
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import android.net.Uri
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import java.io.File
import java.io.FileInputStream
import java.util.TreeSet

/**
 * Uploads local songs to the room's music library, one at a time, in the order they were added.
 * A song's progress runs from 0 to 100; isSelect marks it uploaded. The paths still to upload are
 * cached under cacheKey, so an upload cut off can be offered again.
 */
object MusicUploadManager {

    val cacheKey = "music_upload_paths"

    /** The song uploading now. */
    var data: SelectBean<MeLocalMedia>? = null
        private set

    val waitDatas = ArrayList<SelectBean<MeLocalMedia>>()

    /** False once an upload failed for want of a connection; the song can then be added again. */
    var haveNet = true
        private set

    /**
     * Holds lambdas, so removeListener only works with the same instance that was added.
     */
    private val listeners = ArrayList<(SelectBean<MeLocalMedia>) -> Unit>()

    fun addListener(listener: (SelectBean<MeLocalMedia>) -> Unit) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: (SelectBean<MeLocalMedia>) -> Unit) {
        listeners.remove(listener)
    }

    @Synchronized
    fun add(bean: SelectBean<MeLocalMedia>) {
        // A bean equal to the one uploading, or to one already queued, is ignored, so a second tap
        // queues it only once.
        if (bean == data || waitDatas.contains(bean)) return
        waitDatas.add(bean)
        savePaths()
        notify(bean)
        // Starts work only when idle; otherwise done reaches this bean later.
        if (data == null) next()
    }

    @Synchronized
    private fun next() {
        // removeAt(0) keeps first-in, first-out order.
        val bean = if (waitDatas.isEmpty()) null else waitDatas.removeAt(0)
        data = bean
        // Saved before the null return, so an emptied queue removes the cache key.
        savePaths()
        bean ?: return
        // Each new upload assumes a connection again; only its own failure sets haveNet to false.
        haveNet = true
        bean.progress = 0
        notify(bean)
        // fileName, when set, names the uploaded part and gives the fallback title. The bytes
        // always come from t.path inside ProgressBody.
        val file = File(bean.t.fileName ?: bean.t.path)
        val title = bean.t.title ?: file.nameWithoutExtension
        val params = HashMap<String, RequestBody>()
        MultiPartUtil.putRequestBodyMap(params, "title", title)
        MultiPartUtil.putRequestBodyMap(params, "artist", bean.t.artist ?: "")
        // The callback passes on only 1 to 99, and only when the value changes. 0 is set above and
        // 100 is left to the success branch, so a 100 from the last chunk is dropped.
        val part = MultipartBody.Part.createFormData("file", file.name, ProgressBody(bean.t.path, bean.t.size) { percent ->
            if (percent in 1..99 && percent != bean.progress) {
                bean.progress = percent
                notify(bean)
            }
        })
        // The uploaded file then joins the room's music library under its title and artist.
        getIPost().uploadMusic(params, part)
            .map { it.ok && getIPost().uploadMusic(it.result.id, title, bean.t.artist ?: "").execute().body()?.ok == true }
            .subscribeOn(Schedulers.io())
            .subscribe({
                // true only when both the upload and the library request answered ok; progress -1
                // marks a failed song.
                if (it) {
                    bean.progress = 100
                    bean.isSelect = true
                } else {
                    bean.progress = -1
                }
                done(bean)
            }, {
                // Any thrown error lands here and clears haveNet, whatever its cause.
                haveNet = false
                bean.progress = -1
                done(bean)
            })
    }

    private fun done(bean: SelectBean<MeLocalMedia>) {
        // data is cleared under the lock before next runs, so next can take the following bean.
        // Listeners hear this bean's final progress first.
        synchronized(this) { data = null }
        notify(bean)
        next()
    }

    private fun savePaths() {
        // A sorted set drops duplicate paths and stores the paths in a fixed order.
        val paths = TreeSet<String>()
        data?.let { paths.add(it.t.path) }
        waitDatas.forEach { paths.add(it.t.path) }
        if (paths.isEmpty()) CacheManager.remove(cacheKey) else CacheManager.put(cacheKey, paths)
    }

    private fun notify(bean: SelectBean<MeLocalMedia>) {
        // Iterates a copy, so a listener can remove itself while it is being called.
        ArrayList(listeners).forEach { it(bean) }
    }

    /**
     * The song's file, at a path or a content uri of size bytes, reporting the share of it written,
     * in percent.
     */
    private class ProgressBody(private val path: String, private val size: Long, private val progress: (Int) -> Unit) : RequestBody() {
        override fun contentType(): MediaType? = MediaType.parse("audio/*")

        /**
         * A size of 0 or less gives -1, which OkHttp treats as an unknown length and sends without
         * a Content-Length.
         */
        override fun contentLength(): Long = if (size > 0) size else -1

        override fun writeTo(sink: BufferedSink) {
            // At least 1, so the percent never divides by zero. With an unknown size, length is 1
            // and the first 8192 bytes give 819200 percent, which the 1..99 filter drops.
            val length = contentLength().coerceAtLeast(1)
            var written = 0L
            // content: paths open through the app's content resolver; any other path opens as a
            // file.
            val input = if (path.startsWith("content:")) SampleApplicationLike.getApp().contentResolver.openInputStream(Uri.parse(path))!!
            else FileInputStream(path)
            Okio.source(input).use { source ->
                while (true) {
                    // Reads up to 8192 bytes straight into the sink's buffer and flushes each
                    // chunk. For a 1,000,000-byte file, 409,600 bytes written reports 40.
                    val read = source.read(sink.buffer(), 8192)
                    if (read == -1L) break
                    written += read
                    sink.flush()
                    progress((written * 100 / length).toInt())
                }
            }
        }
    }
}
