/*
 * The blocking fetch and the dao insert run in Observable.fromCallable on the io scheduler; the
 * shared BackgroundMusicManagerImpl.musicList changes only after switching to the main thread. Any
 * exception in the chain ends in NetMusicDownloadErrorConsumer.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.SongDownloadSuccessEvent
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.db.ExitMusicBean
import com.zalrorel.winkchat.view.audio.room.db.NetMusicBean
import com.zalrorel.winkchat.view.audio.room.fragment.MusicListFragment
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

/**
 * Downloads songs picked from the online library: the file is kept in the app's files, the song
 * joins the downloaded songs and the room's music list, and SongDownloadSuccessEvent follows.
 */
object NetMusicFileManager {

    /**
     * A seventh song is still saved to disk and the dao, only not added to the room's list.
     */
    private const val MAX_MUSIC = 6

    fun download(bean: NetMusicBean) {
        Observable.fromCallable {
            val dir = File(SampleApplicationLike.getApp().filesDir, "net_music").apply { mkdirs() }
            val file = File(dir, "${bean.id}.mp3")
            // Named by bean.id, so a file already on disk skips the network.
            if (!file.exists()) {
                // execute() blocks, hence the io scheduler; a null body throws an IOException
                // carrying the URL.
                val body = getIPost().downloadFile(bean.url).execute().body() ?: throw IOException(bean.url)
                // The copy goes to a .part file and is renamed only once complete, so an
                // interrupted copy leaves no .mp3 for the exists check above.
                val part = File(dir, "${bean.id}.part")
                part.outputStream().use { out -> body.byteStream().use { it.copyTo(out) } }
                part.renameTo(file)
            }
            bean.path = file.path
            MusicListFragment.dao.insert(bean)
            bean
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val list = BackgroundMusicManagerImpl.musicList
                // With 3 songs listed and this path absent, the song becomes the fourth; a path
                // already listed adds nothing.
                if (list.size < MAX_MUSIC && list.none { media -> media.path == it.path }) {
                    list.add(MeLocalMedia().apply { path = it.path; title = it.title; artist = it.artist })
                    // Stores index 3 in that example, the slot just filled; the insert runs on io,
                    // off this main-thread callback.
                    val saved = ExitMusicBean(it.path, list.size - 1)
                    Observable.fromCallable { AudioRoomActivity.dao.insert(saved) }.subscribeOn(Schedulers.io()).subscribe({}, NetMusicDownloadErrorConsumer)
                    // The room's music panel shows the list from now on.
                    BackgroundMusicManagerImpl.listeners.onPlayIndexUpdate(-1)
                }
                // Posted even when the list was full or already held the song.
                RxBus2.getInstance().post(SongDownloadSuccessEvent())
            }, NetMusicDownloadErrorConsumer)
    }
}
