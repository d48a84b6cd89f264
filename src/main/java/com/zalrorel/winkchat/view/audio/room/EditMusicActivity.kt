/*
 * Lets the user reorder a music list by dragging rows up and down. The list comes from DataUtil
 * and is shown through EditMusicAdapter. Each drag step moves the row in the adapter and moves the
 * item in that same list, so the list itself ends up in the new order. When a drag ends, every row
 * is rebound. Leaving the screen by any path reports RESULT_OK.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DataUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.insertMoveAt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.EditMusicAdapter

import kotlinx.android.synthetic.main.activity_edit_music.*

class EditMusicActivity : BaseActivity() {
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.onCreate(savedInstanceState)
        tvTitle.text = R.string.Live_MusicEdit.toText()
        // If DataUtil has no list, the screen shows only the title, and no adapter or drag support
        // is attached.
        val data = DataUtil.getTheData<java.util.ArrayList<LiveMusicBean>>()
        if (data != null) {
            val adapter = EditMusicAdapter(data, this)
            rv.setOrientationAdapter(adapter)
            // Drag directions are UP or DOWN and swipe directions are 0, so rows can only be
            // dragged vertically and never swiped away.
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                    0
            ) {
                // Left empty because no swipe direction is enabled.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                }

                override fun onMove(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder
                ): Boolean {
                    // The adapter is told about the move first, then the list is changed to match.
                    // For example, dropping row 3 over row 1 gives notifyItemMoved(3, 1) and
                    // insertMoveAt(3, 1). Returning true tells ItemTouchHelper the move was
                    // accepted, so it keeps tracking the row from its new position.
                    val number = target.adapterPosition
                    val fromNumber = viewHolder.adapterPosition
                    adapter.notifyItemMoved(fromNumber, number)
                    if (number < adapter.itemCount) {
                        data.insertMoveAt(fromNumber, number)
                    }
                    return true
                }

                override fun getMovementFlags(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder
                ): Int {
                    // Rows that are not EditMusicViewHolder, or whose isTouchMoveView is false,
                    // return 0 and cannot be dragged. Draggable rows get their name recoloured and
                    // are raised above the others before the drag flags are returned.
                    var dragFlag = 0
                    if (viewHolder is EditMusicAdapter.EditMusicViewHolder && viewHolder.isTouchMoveView) {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                            .setTextColor(Color.parseColor("#FF50E3C2"))
                        // translationZ is only available from Lollipop on, so older devices skip
                        // the raise.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            viewHolder.itemView.translationZ = 1f
                        }
                        dragFlag = super.getMovementFlags(recyclerView, viewHolder)
                    }
                    return dragFlag
                }

                override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                    // Once the drag is released, every row is rebound from the reordered list. The
                    // rebind is deferred through post rather than run inside this callback.
                    if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                        post { adapter.notifyDataSetChanged() }
                    }
                    super.onSelectedChanged(viewHolder, actionState)
                }
            }
            ).attachToRecyclerView(rv)
        }
    }

    override fun finish() {
        // finish is overridden, so back presses and explicit closes both return RESULT_OK.
        setResult(Activity.RESULT_OK)
        super.finish()
    }


    override fun isUseDefaultTheme(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_edit_music
}
