/*
 * Binds each VIP right's icon and title into item_vip rows for VIPActivity's rights list and
 * routes row clicks to showDialog.
 */
package com.zalrorel.winkchat.view.user

import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class VipInfoRightsAdapter(list: List<VIPDataBean.Rights?>, itemLayoutId: Int, private val activity: VIPActivity) : BaseAdapterOneType<VIPDataBean.Rights?>(list, itemLayoutId) {
    override fun setData(v: ViewFind, b: VIPDataBean.Rights?, i: Int, h: BaseLtViewHolder) {
        val bean = b
        // The click reads list[it] at click time instead of capturing b; a null entry is passed on
        // and ignored by showDialog.
        setViewClick(h, null, true) {
            activity.showDialog(list[it])
        }
        v.view.findViewById<ImageView>(R.id.ivVipItem).loadUrlNew(bean?.icon)
        v.view.findViewById<TextView>(R.id.tvVipItem).text = bean?.title
    }
}
