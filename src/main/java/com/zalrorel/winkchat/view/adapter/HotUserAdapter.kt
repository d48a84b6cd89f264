/*
 * Binds hot-user cards and fades out items flagged for deletion. A flagged item plays a one-shot
 * alpha fade and has its text, avatar and backgrounds cleared. Other items show a VIP icon and the
 * user's name and avatar. Non-VIP cards also get a tag background picked by position. Because rows
 * are recycled, each branch resets state the other branch may have left behind.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.animation.AlphaAnimation
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.HotUserBean
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView

class HotUserAdapter(datas: List<HotUserBean>) : BaseQuickAdapter<HotUserBean, BaseViewHolder>(R.layout.item_hot_user, datas.toMutableList()) {
    /**
     * Five tag backgrounds that non-VIP rows cycle through by position.
     */
    val bgIds = intArrayOf(R.drawable.tag_bg1, R.drawable.tag_bg2, R.drawable.tag_bg3, R.drawable.tag_bg4, R.drawable.tag_bg5)

    override fun convert(helper: BaseViewHolder, item: HotUserBean?) {
        // Header rows are subtracted so the cycle starts at the first data item; pos 7 maps to 7 %
        // 5 = 2, which is tag_bg3.
        val pos = helper.adapterPosition - headerLayoutCount
        val containerView = helper.itemView
        if (item?.isNeedDelete == true) {
            //删除
            val animation = AlphaAnimation(0.8f, 0f)
            animation.duration = 300
            animation.fillAfter = true
            animation.repeatCount = 0
            containerView.startAnimation(animation)
            helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, "")
            helper.setImageResource(com.zalrorel.winkchat.store2.R.id.iv, R.color.transparent)
            helper.setBackgroundColor(R.id.tv_tag, R.color.transparent.toColor())
            helper.setBackgroundColor(R.id.view, R.color.transparent.toColor())
        } else {
            // Clears any fade a recycled view still carries from a deleted item, which fillAfter
            // would otherwise leave hidden.
            containerView.clearAnimation()
            val ivVip = helper.getView<ImageView>(R.id.iv_vip)
            ivVip.showVipLevelIcon(item?.user?.isVip(), item?.user?.viplvl)
            // VIP rows hide the tag and use the VIP card background; the tag text is still set
            // below.
            if (item?.user?.isVip() == true) {
                helper.setBackgroundRes(R.id.view, R.drawable.hot_user_vip)
                helper.setVisible(R.id.tv_tag, false)
            } else {
                helper.setBackgroundRes(R.id.tv_tag, bgIds[pos % bgIds.size])
                helper.setBackgroundRes(R.id.view, R.drawable.hot_user)
                helper.setVisible(R.id.tv_tag, true)
            }
            helper.setText(R.id.tv_tag, item?.tag)
            helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, item?.user?.name)
            helper.getView<CircleImageView>(com.zalrorel.winkchat.store2.R.id.iv).loadUrl(item?.user?.photo?.small_url)
        }
    }
}
