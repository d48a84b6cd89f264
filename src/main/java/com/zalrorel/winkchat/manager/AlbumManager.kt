/*
 * Keeps the user's album in memory as two lists: albums holds the items on the server, and
 * waitUpload holds local files still being sent. upload and reUpload both go through start. start
 * sends the file, videos through UploadVideoManager and anything else as a JPEG part. It then
 * either replaces an existing slot or appends to the album. On success it moves the wrapper into
 * albums and notifies every registered DataChangeListener. Results arrive on the main thread, and
 * the lists are not synchronized.
 */
package com.zalrorel.winkchat.manager

import com.zalrorel.winkchat.model.beans.AlbumWrapper
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.iPost
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * The user's own album: the photos and videos on the server, and the files still being uploaded
 * into it. Screens register a DataChangeListener to follow the uploads.
 */
class AlbumManager private constructor() {
    /**
     * True once the album was loaded from the server.
     */
    var isGetForNet = false
        private set
    /**
     * Server items in album order; a slot passed to replace is an index into this list.
     */
    private val albums = ArrayList<AlbumWrapper>()
    /**
     * Newest upload first, because upload inserts at index 0.
     */
    private val waitUpload = ArrayList<AlbumWrapper>()
    private val listeners = ArrayList<DataChangeListener>()

    interface DataChangeListener {
        fun onProgressChange(path: String, progress: Int)
        fun onUploadFail(path: String)
        fun onUploadSuccess(path: String, media: Media)
    }

    fun setAlbums(medias: List<Media>?) {
        albums.clear()
        // A null medias list leaves the album empty but still marks it as loaded.
        medias?.forEach { albums.add(AlbumWrapper().apply { media = it }) }
        isGetForNet = true
    }

    /**
     * The album's items; unless onlyUploaded, the files still uploading come first.
     */
    fun getAlbums(onlyUploaded: Boolean): MutableList<AlbumWrapper> =
        if (onlyUploaded) ArrayList(albums) else ArrayList(waitUpload + albums)

    /**
     * Returns the live list, not a copy as getAlbums does.
     */
    fun getWaitUpload(): List<AlbumWrapper> = waitUpload

    fun registerListener(listener: DataChangeListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: DataChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Uploads the file at wrapper.uploadPath (type 1 photo, 2 video). It takes the album's slot
     * at wrapper.position, counted in getAlbums(false), or goes last when that is past the end.
     */
    fun upload(wrapper: AlbumWrapper) {
        // Turns a position in getAlbums(false), where uploads come first, into an index in albums.
        // It is computed before the insert below, so the new wrapper does not count itself.
        // Example: with 2 uploads pending and position 5, slot is 3; position 1 gives -1, and the
        // file is appended.
        val slot = wrapper.position - waitUpload.size
        waitUpload.add(0, wrapper)
        start(wrapper, slot)
    }

    fun reUpload(wrapper: AlbumWrapper) {
        wrapper.uploadFail = false
        wrapper.waitUpload = true
        // albums.size is never a valid slot, so a retry always appends; a failed wrapper was left
        // in waitUpload, so no re-insert is needed.
        start(wrapper, albums.size)
    }

    private fun start(wrapper: AlbumWrapper, slot: Int) {
        // Without a path nothing is sent and no listener hears anything.
        val path = wrapper.uploadPath ?: return
        // Listeners get 0 before sending; no later progress is reported here, only the final
        // success or failure.
        listeners.forEach { it.onProgressChange(path, 0) }
        // Type 2 goes through the video upload; any other type is sent as a JPEG photo.
        val objectId: Observable<String> = if (wrapper.type == 2) {
            UploadVideoManager.getInstance().upload(path).map { it.check().id.toString() }
        } else {
            val file = File(path)
            val part = MultipartBody.Part.createFormData("photo", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
            iPost.newUploadPhoto(part).map { it.check().id.toString() }
        }
        val d = objectId
            .flatMap {
                // The slot is checked against albums' size only once the file is uploaded, so a
                // slot that has gone out of range by then becomes an append.
                if (slot in 0 until albums.size) iPost.replace(wrapper.type, it.toLong(), slot)
                else iPost.addAlbum(wrapper.type, it)
            }
            .map { it.check() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ media ->
                waitUpload.remove(wrapper)
                wrapper.media = media
                wrapper.waitUpload = false
                wrapper.isUploading = false
                wrapper.uploadProgress = 100
                if (slot in 0 until albums.size) albums[slot] = wrapper else albums.add(wrapper)
                listeners.forEach { it.onUploadSuccess(path, media) }
            }, {
                // On failure the wrapper stays in waitUpload with uploadFail set, where reUpload
                // can pick it up.
                wrapper.waitUpload = false
                wrapper.isUploading = false
                wrapper.uploadFail = true
                listeners.forEach { it.onUploadFail(path) }
            })
        // Kept in UploadVideoManager, so its clearAll cancels photo uploads as well.
        UploadVideoManager.getInstance().add(d)
    }

    /**
     * Removes an upload (key: its path) or an album item (key: its media id or upload path).
     */
    fun removeAlbum(isWaitUpload: Boolean, key: String?) {
        if (isWaitUpload) {
            waitUpload.removeAll { it.uploadPath == key }
        } else {
            // Matches by the text of the media id, or by the path that an uploaded wrapper keeps;
            // a null key matches items whose media or id is null.
            albums.removeAll { it.media?.id?.toString() == key || (key != null && it.uploadPath == key) }
        }
    }

    /**
     * Forgets the album, as when the user logs out.
     */
    fun destroy() {
        albums.clear()
        waitUpload.clear()
        // Listeners stay registered, and running uploads are not cancelled here.
        isGetForNet = false
    }

    /**
     * Turns a failed reply or a null result into an error carrying the server's description, which
     * sends the chain to the failure branch.
     */
    private fun <T> NetBean<T>.check(): T = if (ok && result != null) result else throw IllegalStateException(description)

    companion object {
        private val instance = AlbumManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
