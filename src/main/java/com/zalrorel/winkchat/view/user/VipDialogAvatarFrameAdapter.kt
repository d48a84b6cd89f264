/*
 * A RecyclerView adapter for the type-3 list of a VIP right's dialog. setData binds one item per
 * cell: the current user's photo underneath, a frame animation in the SVGAImageView taken from
 * SVGAnimationUtils or from the item's URL, and the level label.
 */
package com.zalrorel.winkchat.view.user

import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.opensource.svgaplayer.SVGAImageView

/**
 * Previews each level's avatar frame around the current user's photo.
 */
class VipDialogAvatarFrameAdapter(
    list: List<VIPDataBean.Rights.Items>,
    itemLayoutId: Int
) : BaseAdapterOneType<VIPDataBean.Rights.Items>(list, itemLayoutId) {
    override fun setData(v: ViewFind, b: VIPDataBean.Rights.Items?, i: Int, h: BaseLtViewHolder) {
        val items = b
        // The photo is always the current user's large photo, whichever item is shown.
        v.view.findViewById<ImageView>(R.id.ivDialog3).loadUrlNew(UserManager.getInstance().userInfo.photo?.big_url, border = "true")
        // An avatar animation found by effect_id is used first, then the item's effect URL, then
        // an empty string.
        val realUrl = SVGAnimationUtils.getAvatarSVGAnimById(listOf(items?.effect_id ?: -1L)) ?: items?.effect ?: ""
        v.view.findViewById<SVGAImageView>(R.id.sivDialog3).showSvgaFromUrl(realUrl)
        // The level is placed in the text as is, so level 5 shows VIP5 and a null item shows
        // VIPnull.
        v.view.findViewById<TextView>(R.id.tvDialog3).text = "VIP${items?.vip_lvl}"
    }
}
