/*
 * A RecyclerView adapter for the type-1 list of a VIP right's dialog. setData writes each item's
 * level label and icon into the cell, then widens the margin on one side for two fixed positions.
 */
package com.zalrorel.winkchat.view.user

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

/**
 * Level strip in the dialog. Only positions 3 and 4 get an extra margin.
 */
class VipDialogBadgeAdapter(list: List<VIPDataBean.Rights.Items>, itemLayoutId: Int) : BaseAdapterOneType<VIPDataBean.Rights.Items>(list, itemLayoutId) {
    override fun setData(v: ViewFind, b: VIPDataBean.Rights.Items?, i: Int, h: BaseLtViewHolder) {
        val items = b
        v.view.findViewById<TextView>(R.id.tvDialog1).text = "VIP${items?.vip_lvl}"
        // A null item gives the label VIPnull and passes a null URL to loadUrlNew.
        v.view.findViewById<ImageView>(R.id.ivDialog1).loadUrlNew(items?.icon, false)
        // Position 3 gets a 20dp left margin and position 4 a 20dp right margin. Other positions
        // keep the margins from the item layout.
        if (i == 3){
            val view = v.view
            // The cast needs the cell's layout params to be MarginLayoutParams or it throws;
            // assigning them back through layoutParams makes the view apply the new margin.
            val layoutParams = v.view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = R.dimen.dp20.toDimenInt()
            view.layoutParams = layoutParams
        }else if (i == 4){
            val view = v.view
            val layoutParams = v.view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.rightMargin = R.dimen.dp20.toDimenInt()
            view.layoutParams = layoutParams
        }
    }
}
