/*
 * View set-up for the gift bag dialog, given where an InitView is expected, that lists the bag's
 * contents and wires the Use button.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.view.BaseActivity

/**
 * Fills the gift bag dialog: one row per gift in the bag (name and days it lasts), and Use, which
 * opens the bag.
 */
class GiftBagDetailInit(
    val activity: BaseActivity,
    val adapter: PackageGiftBagAdapter,
    private val giftPacks: List<MallGoodsConfigBean.ItemGiftPack>,
    val item_id: Int
) : InitView {
    override fun initView(view: View) {
        val list = view.findViewById<LinearLayout>(R.id.ll_gift_packs)
        // Rows are appended to whatever ll_gift_packs already holds, each formatted from
        // Mall_GiftPackItem with the gift's name and effective_days. An empty list adds no rows.
        giftPacks.forEach {
            list.addView(TextView(activity).apply {
                text = activity.getString(R.string.Mall_GiftPackItem, it.name, it.effective_days)
            })
        }
        val use = view.findViewById<TextView>(R.id.tv_use_gift_bag)
        // The listener receives this object, through which it can reach the public activity,
        // adapter and item_id.
        use.setOnClickListener(GiftBagUseClickListener(use, 0, 500, this))
    }
}
