/*
 * Applies the server's answer to a follow request to the top rank entry's attention button.
 * onSuccess first stores the returned follow_state on the listener's user, then posts
 * AttentionChangedEvent on RxBus2 so other subscribers can refresh. The button views are found by
 * id in the RefreshTask's view, and the shape context comes from the activity of the listener's
 * thisApply layout.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.follow.FollowUtil

class FollowResultObserver(private val observable: INetObserver, observer: INetObserver,
                           private  val clickListener: FollowClickListener
) : NetResult<FollowBean>(observer) {

    override fun onSuccess(data: FollowBean) {
        // This is the same UserInfo that FollowClickListener checks, so after a successful follow
        // its later clicks send no new request.
        clickListener.user.follow_state = data.follow_state
        RxBus2.getInstance().post(AttentionChangedEvent())
        when (FollowUtil.isFollow(data.follow_state)) {
            // In the followed state the icon is hidden, and the background and text colour match
            // the followed rows in AllRankListItemAdapter.
            true -> {
                showToast(R.string.IM_followSuccess)
                clickListener.owner.view.findViewById<ImageView>(R.id.ivRankOneAttention)
                    .setShow(false)
                clickListener.owner.view.findViewById<LinearLayout>(R.id.llRankOneAttention)
                    .background = ShapeAndSelectUtil.createShape(
                    clickListener.thisApply.getActivity(), "#FFF4F4F4-12")
                clickListener.owner.view.findViewById<TextView>(R.id.tvRankOneAttention)
                    .setTextColor(Color.parseColor("#FF666666"))
                clickListener.owner.view.findViewById<TextView>(R.id.tvRankOneAttention)
                    .setText(clickListener.owner.fragment.getString(R.string.IM_followed))
            }
            // A reply that is not a followed state restores the unfollowed look: the same
            // background, white text and icon_rank_gz icon that AllRankListItemAdapter uses for
            // unfollowed rows.
            false -> {
                showToast(R.string.Chat_UnfollowSuccess)
                clickListener.owner.view.findViewById<LinearLayout>(R.id.llRankOneAttention)
                    .background = ShapeAndSelectUtil.createShape(clickListener.thisApply.getActivity() , "#FFFF5D8C-12")
                clickListener.owner.view.findViewById<TextView>(R.id.tvRankOneAttention)
                    .setTextColor(Color.parseColor("#FFFFFFFF"))
                clickListener.owner.view.findViewById<ImageView>(R.id.ivRankOneAttention)
                    .setShow(true)
                clickListener.owner.view.findViewById<ImageView>(R.id.ivRankOneAttention)
                    .setImageResource(R.mipmap.icon_rank_gz)
                clickListener.owner.view.findViewById<TextView>(R.id.tvRankOneAttention)
                    .setText(clickListener.owner.fragment.getString(R.string.IM_Attention))
            }

        }
    }
}
