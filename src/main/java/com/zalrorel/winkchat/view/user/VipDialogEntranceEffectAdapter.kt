/*
 * A RecyclerView adapter for the type-2 list of a VIP right's dialog. Each bind sets the level
 * label and icon, chooses a tint by position, and routes taps on the row to a
 * VipDialogEffectHandler built for that row and this adapter.
 */
package com.zalrorel.winkchat.view.user

import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

/**
 * Each cell gets its own background tint, and a tap previews the level's entrance effect.
 */
class VipDialogEntranceEffectAdapter(list: List<VIPDataBean.Rights.Items>, itemLayoutId: Int, val activity: VIPActivity) : BaseAdapterOneType<VIPDataBean.Rights.Items>(list, itemLayoutId) {
    override fun setData(v: ViewFind, b: VIPDataBean.Rights.Items?, i: Int, h: BaseLtViewHolder) {
        val items = b
        // A null item shows VIPnull and passes a null icon URL to loadUrlNew.
        v.view.findViewById<TextView>(R.id.tvDialog2VIPName).text = "VIP${items?.vip_lvl}"
        v.view.findViewById<ImageView>(R.id.ivDialog2).loadUrlNew(items?.icon, false)
        // The tint goes on the background of ivDialog2Back, not on the cell itself.
        val backView = v.view.findViewById<ImageView>(R.id.ivDialog2Back)
        // Positions 0..3 have fixed tints, while position 4 and later share the last one.
        backView.setBackgroundColor(when(i){
            0 -> "#D6F7FF".toColor()
            1 -> "#E1E4FF".toColor()
            2 -> "#FFE7F8".toColor()
            3 -> "#FFEBE6".toColor()
            else -> "#FFE8FE".toColor()
        })
        // A new handler is created on every bind and tied to this row's views.
        val effectHandler = VipDialogEffectHandler(this, v, this)
        // Each bind passes the holder h and a fresh lambda to setViewClick; the lambda forwards
        // its argument to the handler built just above.
        setViewClick(h) { effectHandler(it) }
    }
}
