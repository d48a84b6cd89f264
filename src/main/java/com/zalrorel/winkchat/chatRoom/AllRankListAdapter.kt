/*
 * setData fills one recycled row from its bean. That is why each branch sets the button's
 * background, text colour, icon visibility and label: otherwise a row reused from a live user
 * would keep the live look. fragment must be assigned before the first bind, because the labels
 * and the score suffix read its strings and its type. Each bind creates new click listeners that
 * carry that row's bean.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.iwidget.VipHeadView
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

/**
 * The rows of a leaderboard page below its podium: place, avatar (opens the profile), name and
 * levels, score, and a button that opens the user's room while they are live or follows them.
 * items and layoutId repeat the list and the row layout; fragment is set before the list shows.
 */
class AllRankListAdapter(
    dataSource: List<AllRankItemBean>, itemLayoutId: Int, bottomView: View?,
    items: List<AllRankItemBean>, layoutId: Int
) : BaseLtAdapterOneType<AllRankItemBean>(dataSource, itemLayoutId, bottomView) {

    /**
     * lateinit: setData reads it for every row, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: AllRankListItemFragment

    override fun setData(viewFind: ViewFind, data: AllRankItemBean, position: Int, holder: BaseLtViewHolder) {
        val headView = viewFind.findViewById<VipHeadView>(R.id.headView)
        // Only the small photo URL is passed, and it is null when the user has no photo.
        headView.setData(data.user.photo?.small_url, false, 0, false)
        // A new listener is created for each bind and carries this row's bean, replacing the
        // listener left by the view's previous bean.
        headView.setOnClickListener(AllRankUserClickListener(headView, 500, 500, data, viewFind, data, this))
        viewFind.findViewById<UserInfoView>(R.id.userInfoView).setUserNameAndLevel(
            data.user.name, data.user.coinlv, data.user.charmlv, data.user.viplvl, data.user.vip)
        val llAttention = viewFind.findViewById<LinearLayout>(R.id.llAttention)
        // Shown for everyone else, and for this user only while in a room.
        llAttention.setShow(data.user.id != UserManager.getInstance().userId || data.user.roomid != 0)
        llAttention.setOnClickListener(AllRankFollowClickListener(llAttention, 500, 500, data, viewFind, data, this))
        val tvAttention = viewFind.findViewById<TextView>(R.id.tvAttention)
        val ivAttention = viewFind.findViewById<ImageView>(R.id.ivAttention)
        // Live comes before the follow state, as on the podium.
        when {
            // The live state is checked first.
            data.user.roomid != 0 -> {
                llAttention.background = ShapeAndSelectUtil.createShape(viewFind.context, "#FFFFC04D-12")
                tvAttention.setTextColor(Color.parseColor("#FFFFFFFF"))
                ivAttention.setShow(true)
                // Live rows show the animated yinbo drawable, the followed branch hides the icon,
                // and the last branch sets a static one, so every branch decides the icon's state.
                ivAttention.loadUrlNew(R.drawable.yinbo, true, "", -1)
                tvAttention.text = fragment.getString(R.string.Common_OnLive)
            }
            // This branch is reached only when the user is not in a room, so a followed user who
            // is live still shows the live button.
            FollowUtil.isFollow(data.user.follow_state) -> {
                llAttention.background = ShapeAndSelectUtil.createShape(viewFind.context, "#FFF4F4F4-12")
                tvAttention.setTextColor(Color.parseColor("#FF666666"))
                ivAttention.setShow(false)
                tvAttention.text = fragment.getString(R.string.IM_followed)
            }
            else -> {
                // The three branches use the same shape form with different colours.
                llAttention.background = ShapeAndSelectUtil.createShape(viewFind.context, "#FFFF5D8C-12")
                tvAttention.setTextColor(Color.parseColor("#FFFFFFFF"))
                ivAttention.setShow(true)
                ivAttention.setImageResource(R.mipmap.icon_rank_gz)
                tvAttention.text = fragment.getString(R.string.IM_Attention)
            }
        }
        // The place is taken from the bean, not from the row's position.
        viewFind.findViewById<TextView>(R.id.tvRankNum).text = data.no.toString()
        // Type 1 is the wealth board, counted in coins; the others in charm.
        viewFind.findViewById<TextView>(R.id.tvCoin).text = "${data.score}${
            fragment.getString(if (fragment.type == 1) R.string.Common_Coin else R.string.RankList_Charisma)
        }"
    }
}
