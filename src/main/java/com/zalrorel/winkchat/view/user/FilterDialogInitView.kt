/*
 * Builds one selectable TextView per entry of the activity's filterList into ll_filter_items and
 * marks the one at filterIndex. Then it wires reset and apply to listeners that receive the
 * activity. A null filterList adds no rows.
 */
package com.zalrorel.winkchat.view.user

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView

/**
 * Fills the diamond bill filter sheet: one row per filter item, of which one can be picked, and
 * the reset and apply buttons. Picking a row sets the activity's filter type and index, which the
 * next load sends.
 */
class FilterDialogInitView(private val activity: GetCoinDetailActivity) : InitView {
    override fun initView(view: View) {
        val items = view.findViewById<LinearLayout>(R.id.ll_filter_items)
        activity.filterList?.forEachIndexed { index, item ->
            val row = LayoutInflater.from(view.context).inflate(R.layout.item_diamond_filter, items, false) as TextView
            row.text = item.name
            row.isSelected = index == activity.filterIndex
            row.setOnClickListener {
                // Child index i must equal the list index, so the container has to hold only these
                // rows. E.g. tapping the third row deselects rows 0 and 1 and selects row 2.
                for (i in 0 until items.childCount) items.getChildAt(i).isSelected = i == index
                activity.filterIndex = index
                // A null type is stored as the empty string.
                activity.selectFilterItemType = item.type ?: ""
            }
            items.addView(row)
        }
        view.findViewById<View>(R.id.tv_filter_reset).let { it.setOnClickListener(FilterResetClickListener(it, 500, 500, activity)) }
        view.findViewById<View>(R.id.tv_filter_apply).let { it.setOnClickListener(FilterApplyClickListener(it, 500, 500, activity)) }
    }
}
