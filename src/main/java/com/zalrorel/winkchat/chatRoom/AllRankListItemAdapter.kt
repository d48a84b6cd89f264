/*
 * Binds one rank entry into a list row: avatar, name and level badges, rank number, score with its
 * unit, and an attention button whose look depends on whether the user is in a room or already
 * followed. The adapter hands the list data, row layout and empty view to BaseLtAdapterOneType,
 * which calls setData for each position. setData finds every child view by id through the view of
 * the ViewFind cast to Fragment. The click listeners get the bean and this adapter, and
 * rankFragment supplies the strings and the type that picks the score unit.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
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

class AllRankListItemAdapter(
    private val dataSource1: List<AllRankItemBean>, itemLayoutId1: Int,
    private val listView: View, emptyView: View,
    val rankFragment: AllRankListItemFragment
) : BaseLtAdapterOneType<AllRankItemBean>(dataSource1, itemLayoutId1, emptyView) {

    override fun setData(
        viewFind: ViewFind,
        data: AllRankItemBean,
        position: Int,
        holder: BaseLtViewHolder
    ) {
        // item views are looked up through the view of the bound ViewFind
        val fragment = viewFind as Fragment
        (fragment.view!!.findViewById(R.id.headView) as VipHeadView).setData(
            data.user.photo?.small_url, false, 0, false)
        // The avatar and attention listeners are both built with 500 for time and delay, and both
        // receive the bean twice.
        fragment.view!!.findViewById<VipHeadView>(R.id.headView).setOnClickListener(
            RankItemClickListener(fragment.view!!.findViewById(R.id.headView), 500, 500, data, viewFind, data, this))
        fragment.view!!.findViewById<UserInfoView>(R.id.userInfoView).setUserNameAndLevel(
            data.user.name, data.user.coinlv, data.user.charmlv, data.user.viplvl, data.user.vip)
        // The attention container is hidden only when the row is the current user and that user is
        // not in a room; own id with roomid 0 hides it, own id with roomid 5 shows it.
        fragment.view!!.findViewById<LinearLayout>(R.id.llAttention).setShow(data.user.id!= UserManager.getInstance().userId ||data.user.roomid != 0)
        fragment.view!!.findViewById<LinearLayout>(R.id.llAttention).setOnClickListener(
            AttentionClickListener(fragment.view!!.findViewById<LinearLayout>(R.id.llAttention), 500, 500, data, viewFind, data, this))

        // roomid wins over follow state. Each branch sets the background, the text colour and the
        // icon visibility as side effects inside the expression, then yields the label passed to
        // setText. Only the followed branch hides the icon.
        fragment.view!!.findViewById<TextView>(R.id.tvAttention).setText(
            if(data.user.roomid != 0){
                //直播中
                fragment.view!!.findViewById<LinearLayout>(R.id.llAttention).background = ShapeAndSelectUtil.createShape(viewFind.context,"#FFFFC04D-12")
                fragment.view!!.findViewById<TextView>(R.id.tvAttention).setTextColor(Color.parseColor("#FFFFFFFF"))
                fragment.view!!.findViewById<ImageView>(R.id.ivAttention).setShow(true)
                fragment.view!!.findViewById<ImageView>(R.id.ivAttention).loadUrlNew(R.drawable.yinbo, true, "", -1)
                // The live branch loads the yinbo drawable into the icon before returning the live
                // label.
                rankFragment.getString(R.string.Common_OnLive)
            }else if (FollowUtil.isFollow(data.user.follow_state)) {
                fragment.view!!.findViewById<TextView>(R.id.tvAttention).setTextColor(Color.parseColor("#FF666666"))
                fragment.view!!.findViewById<LinearLayout>(R.id.llAttention)
                    .background = ShapeAndSelectUtil.createShape(viewFind.context,"#FFF4F4F4-12")
                fragment.view!!.findViewById<ImageView>(R.id.ivAttention).setShow(false)
                rankFragment.getString(R.string.IM_followed)
            } else {
                fragment.view!!.findViewById<LinearLayout>(R.id.llAttention).background = ShapeAndSelectUtil.createShape(viewFind.context,"#FFFF5D8C-12")
                fragment.view!!.findViewById<TextView>(R.id.tvAttention).setTextColor(Color.parseColor("#FFFFFFFF"))
                fragment.view!!.findViewById<ImageView>(R.id.ivAttention).setShow(true)
                fragment.view!!.findViewById<ImageView>(R.id.ivAttention).setImageResource(R.mipmap.icon_rank_gz)
                rankFragment.getString(R.string.IM_Attention)
            })
        fragment.view!!.findViewById<TextView>(R.id.tvRankNum).text = data.no.toString()
        // Type 1 appends the coin string and any other type the charisma string, with no space; a
        // score of 120 with type 1 shows 120 followed directly by the coin text.
        fragment.view!!.findViewById<TextView>(R.id.tvCoin).text =
            "${data.score.toString()}${rankFragment.getString(if (rankFragment.type == 1 ) R.string.Common_Coin else R.string.RankList_Charisma)}"

    }

}
