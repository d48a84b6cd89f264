/*
 * Binds each LikeBean to an item_likes row by loading the liker's small photo into its image.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.loadUrl

class LikesAdapter(datas:List<LikeBean>) : BaseQuickAdapter<LikeBean, BaseViewHolder>(R.layout.item_likes,datas){
    override fun convert(helper: BaseViewHolder, item: LikeBean?) {
        // A missing user or photo passes null to loadUrl.
        helper.getView<ImageView>(R.id.iv).loadUrl(item?.user?.photo?.small_url)
    }

}
