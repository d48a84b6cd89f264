/*
 * Removes songs from in-memory lists, and picked songs from their cache as well. delete only edits
 * the list and redraws it. registerDeleteMusicEvent ties a long press on a row to a confirm
 * dialog, and the dialog's right button does the removal.
 */
package com.zalrorel.winkchat.view.audio.room.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.AddMusicActivity
import com.zalrorel.winkchat.view.audio.room.adapter.AddMusicAdapter
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.db.MusicCacheBean
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog

/**
 * Takes songs off the lists they are shown in.
 */
object MusicWithDeleteFromDataList {

    /** Removes the song from the list and redraws the list. */
    fun delete(media: MeLocalMedia, list: List<MeLocalMedia>, adapter: RecyclerView.Adapter<*>) {
        (list as? MutableList<MeLocalMedia>)?.remove(media)
        // Redraws even when nothing was removed, for example when the list cannot be cast to a
        // mutable list or does not hold the song.
        adapter.notifyDataSetChanged()
    }

    /**
     * A long press on the row asks whether to take the song off the picked songs; it then leaves the
     * list and the cache of picked songs.
     */
    fun View.registerDeleteMusicEvent(
        activity: AddMusicActivity,
        adapter: AddMusicAdapter,
        list: List<SelectBean<MeLocalMedia>>,
        bean: SelectBean<MeLocalMedia>
    ) {
        setOnLongClickListener {
            RoomConfirmDialog(activity, R.string.Common_Tips.toText(), R.string.Album_DeleteConfirmContent.toText(),
                R.string.Common_Cancel.toText(), R.string.Common_Sure.toText()).apply {
                setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                    override fun onLeftButtonClick() {}

                    override fun onRightButtonClick() {
                        // A bean that is already gone stops here, so selectCount is not lowered
                        // twice. This happens, for example, when a second dialog for the same row
                        // is confirmed.
                        if ((list as? MutableList<SelectBean<MeLocalMedia>>)?.remove(bean) != true) return
                        if (bean.isSelect) --activity.selectCount
                        adapter.notifyDataSetChanged()
                        // The cache row, keyed by the song's path, is deleted on a pool thread
                        // after the list has already been redrawn.
                        ThreadPool.submitToCacheThreadPool { AddMusicActivity.dao.delete(MusicCacheBean(bean.t.path)) }
                    }
                })
            }.show()
            // Consumes the long press so that no click follows it.
            true
        }
    }
}
