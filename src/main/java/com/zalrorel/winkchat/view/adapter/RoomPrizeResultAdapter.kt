/*
 * Binds each prize result row to the gift name, an image taken from the gift's video cover, and a
 * count written as "x" followed by num. A null item leaves the row unchanged.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RoomPrizeResultItem
import com.zalrorel.winkchat.utils.extend.loadUrlNew

class RoomPrizeResultAdapter(gifts: List<RoomPrizeResultItem>) : BaseQuickAdapter<RoomPrizeResultItem, BaseViewHolder>(R.layout.room_prize_result_item, gifts) {

    override fun convert(helper: BaseViewHolder, item: RoomPrizeResultItem?) {


        if (item != null) {
            helper.setText(R.id.giftName, item.gift.name)
            helper.getView<ImageView>(R.id.giftImg).loadUrlNew(item.gift.video.cover.small_url, false, "true")
            helper.setText(R.id.giftNum, "x${item.num}")

            val giftNum = helper.getView<View>(R.id.giftNum)
            // INVISIBLE rather than GONE keeps the count's space in the layout, so a single prize
            // shows no "x1" while rows keep their alignment.
            giftNum.visibility = if (item.num > 1) View.VISIBLE else View.INVISIBLE
        }

    }
}
