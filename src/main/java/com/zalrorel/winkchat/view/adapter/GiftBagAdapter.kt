/*
 * Binds one row per item in a gift pack. It resolves the item's id against the app-wide config
 * item map, then shows the name, the expiry days and the cover image. The row background gets a
 * color picked at random from a resource array on every bind, so a row's color can change when it
 * is rebound. Items whose id is not in the config are skipped, and their row views are not
 * updated.
 */
package com.zalrorel.winkchat.view.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class GiftBagAdapter(itemList: MutableList<MallGoodsConfigBean.ItemGiftPack>) : BaseAdapterOneType<MallGoodsConfigBean.ItemGiftPack>(
    itemList,
    R.layout.dialog_goods_gift_bags_detail_item_layout
){

    override fun setData(
        v: ViewFind,
        item: MallGoodsConfigBean.ItemGiftPack,
        i: Int,
        h: BaseLtViewHolder
    ) {
        val config = Config.getConfig()
        val itemId = item.id
        // This local item shadows the parameter; from here on, it refers to the config entry, not
        // the pack entry.
        val item = config.result?.itemMap?.get(itemId)
        if (item != null) {
            val fragment = v as Fragment
            fragment.requireView().findViewById<TextView>(R.id.tv_dialog_goods_gift_bags_detail_item_goods_name).text = item.name
            // Only a positive effective_days shows the expiry text. Zero or a negative value hides
            // it, though the text is still set.
            fragment.requireView().findViewById<TextView>(R.id.tv_dialog_goods_gift_bags_detail_item_useful_life).visibility = if (item.effective_days>0) View.VISIBLE else View.GONE
            fragment.requireView().findViewById<TextView>(R.id.tv_dialog_goods_gift_bags_detail_item_useful_life).text = v.context.getString(R.string.Mall_ExpiryDate,item.effective_days)
            fragment.requireView().findViewById<ImageView>(R.id.iv_dialog_goods_gift_bags_detail_item_image).loadUrlNew(item.video?.cover?.small_url)
            val colorArray = h.itemView.context.resources.getStringArray(R.array.goods_color_array)
            // 使用 random 函数随机取一个颜色
            val randomString = colorArray.random()
            val frameLayout = fragment.requireView().findViewById<FrameLayout>(R.id.fl_dialog_goods_gift_bags_detail_item)
            val drawable = frameLayout.background
            // The cast expects the layout background to be a GradientDrawable and throws
            // ClassCastException otherwise.
            val gradientDrawable = drawable as GradientDrawable
            gradientDrawable.setColor(Color.parseColor(randomString))
        }

    }

}
