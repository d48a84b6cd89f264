/*
 * Shows up to four photo cells from a list of paths, plus an add cell after the last photo while
 * fewer than four exist. Tapping the add cell opens the photo picker and appends the chosen paths,
 * while tapping a photo removes it, and both redraw the whole list.
 */
package com.zalrorel.winkchat.view.adapter

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.RectShapeImageView
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class SelectPhotoAdapter(
    list: List<String>,
    var activity: BaseActivity
) : BaseAdapterOneType<String>(list, R.layout.item_select_photo) {
    /**
     * Example: 2 photos give 3 cells, the third being the add cell; 4 or more photos give 4 cells
     * and no add cell.
     */
    override fun getItemCount(): Int {

        return if (list.nullSize() < 4) {
            list.nullSize() + 1
        } else {
            4
        }
    }

    override fun onBindViewHolder(holder: BaseLtViewHolder, position: Int) {
        // The cell whose index equals the list size is the add cell, which exists only while there
        // are fewer than four photos.
        if (position == list.nullSize()) {
            holder.itemView.findViewById<RectShapeImageView>(R.id.iv).setImageResource(R.mipmap.icon_add_f)
        } else {
            holder.itemView.findViewById<RectShapeImageView>(R.id.iv).loadUrl(
                list!![position],
                R.drawable.nim_default_img_failed,
                true
            )
        }

        setViewClick(holder) {
            if (it == list.nullSize()) {
                // The picker is called with 1 and every path it returns is added, so the list can
                // pass four, in which case only the first four show.
                activity.showSelectPhotoDialog(1) { _, paths ->
                    list?.addAll(paths)
                    notifyDataSetChanged()
                }
            } else {
                list!!.removeAt(it)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Left empty, since all binding is done in onBindViewHolder above.
     */
    override fun setData(v: ViewFind, b: String, i: Int, h: BaseLtViewHolder) {

    }
}
