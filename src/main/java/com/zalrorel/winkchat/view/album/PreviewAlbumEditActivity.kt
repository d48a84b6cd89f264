/*
 * Adds a Set private action to the album preview. current tracks the page on screen: it starts
 * from the "def_index" extra and then follows onPageSelected. setPrivate reads the private-mode
 * list from AlbumManager and reselects only the shown item's type. It sends the selected ids to
 * the server, and only on success copies each item's selection into isPrivate before closing with
 * RESULT_OK. The Builder reuses the parent's Intent and only changes the target class.
 */
package com.zalrorel.winkchat.view.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The album preview in private mode: Set private makes the item shown private (one photo and one
 * video at most, as in the album) and ends private mode with RESULT_OK.
 */
class PreviewAlbumEditActivity : PreviewAlbumActivity() {
    /**
     * Index into getAlbums(true) of the page on screen; 0 when the intent has no "def_index"
     * extra.
     */
    private var current = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = intent.getIntExtra("def_index", 0)
        findViewById<TextView>(R.id.tv_set_private).apply {
            visibility = View.VISIBLE
            setOnClickListener { setPrivate() }
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        current = position
    }

    private fun setPrivate() {
        // An index past the list, or an item without media, makes the tap do nothing.
        val shown = AlbumManager.getInstance().getAlbums(true).getOrNull(current)?.media ?: return
        val albums = AlbumManager.getInstance().getAlbums(true)
        // Only items of the shown item's type change, and the match is by identity. With photos
        // P1, P2 and video V1 all selected and P2 shown, P1 is deselected while P2 and V1 stay
        // selected.
        albums.forEach { if (it.media?.type == shown.type) it.isSelected = it.media === shown }
        // Items without media are dropped, so only real media ids go into the JSON array.
        val ids = Gson().toJson(albums.filter { it.isSelected }.mapNotNull { it.media?.id })
        PostRequest.getPostRequest().setPrivate(ids, 1, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(this) {
                override fun onSuccess(result: Boolean) {
                    // Every item gets isPrivate equal to its selection, so deselected items lose a
                    // previous private flag.
                    albums.forEach { it.media?.isPrivate = it.isSelected }
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    class Builder {
        private var defIndex = 0

        fun setDefIndex(defIndex: Int): Builder {
            this.defIndex = defIndex
            return this
        }

        /**
         * The parent Builder fills the extras (default index, delete hidden), and setClass sends
         * the Intent here instead.
         */
        fun build(context: Context): Intent = PreviewAlbumActivity.Builder().setDefIndex(defIndex).setShowDelete(false)
            .build(context).setClass(context, PreviewAlbumEditActivity::class.java)
    }
}
