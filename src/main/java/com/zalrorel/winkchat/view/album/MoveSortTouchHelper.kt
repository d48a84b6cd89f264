/*
 * ItemTouchHelper callback for the album grid. During a drag, onMove records the start position
 * once and the latest target, and moves the row only on screen. At the drop, clearView applies the
 * single net move to AlbumManager's list and reports the moved media's id. from and to are reset
 * after every drag, so each gesture starts afresh.
 */
package com.zalrorel.winkchat.view.album

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.view.adapter.MyAlbumAdapter

/**
 * Drag to reorder the album: only uploaded items move (MyAlbumAdapter.isMove). On drop the album
 * takes the new order and the callback gets the moved media's id.
 */
class MoveSortTouchHelper(private var adapter: MyAlbumAdapter?) : ItemTouchHelper.Callback() {
    private var callback: ((Long) -> Unit)? = null
    private var from = -1
    private var to = -1

    fun setCallback(callback: (Long) -> Unit) {
        this.callback = callback
    }

    fun setMyAlbumAdapter(adapter: MyAlbumAdapter?) {
        this.adapter = adapter
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val drag = if (adapter?.isMove(viewHolder.adapterPosition) == true)
            // Drags may go in all four directions, as the album is a grid. 0 makes a non-movable
            // item undraggable, and no swipe directions are given, so onSwiped is never reached.
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else 0
        return makeMovementFlags(drag, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Refusing a non-movable target keeps a dragged item from crossing into those rows.
        if (adapter?.isMove(target.adapterPosition) != true) return false
        if (from < 0) from = viewHolder.adapterPosition
        to = target.adapterPosition
        adapter?.notifyItemMoved(viewHolder.adapterPosition, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // A drag that ends where it began, or had no accepted move, saves nothing.
        if (from >= 0 && to >= 0 && from != to) {
            val manager = AlbumManager.getInstance()
            // Adapter positions are shifted by the count of waiting uploads before they index
            // medias. For example, with 2 waiting, a drag from 3 to 5 moves media index 1 to index
            // 3.
            val offset = manager.getWaitUpload().size
            val medias = manager.getAlbums(true).mapNotNull { it.media }.toMutableList()
            val moved = medias.removeAt(from - offset)
            medias.add(to - offset, moved)
            manager.setAlbums(medias)
            callback?.invoke(moved.id)
        }
        from = -1
        to = -1
    }
}
