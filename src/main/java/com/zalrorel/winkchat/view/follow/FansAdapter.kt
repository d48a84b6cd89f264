/*
 * Binds each Follow2Bean fan record into one list row, showing the avatar, the name, level badges,
 * the age with a gender badge, the city with online or last-seen text, and a follow button. Rows
 * are drawn by the base one-type adapter from adapterList with layoutId. The host FansFragment
 * supplies the activity for shapes, strings and intents. Tapping the follow button calls
 * FollowUtil.follow, stores the returned state on the bean and asks the host to refresh its
 * activity. Tapping the avatar or the whole row opens UserInfoActivity for that user.
 */
package com.zalrorel.winkchat.view.follow

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.utils.CityUtils
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.iwidget.VipHeadView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

/**粉丝列表适配器*/
class FansAdapter(
    private val dataList: List<Follow2Bean>,
    itemLayoutId: Int,
    footView: View,
    adapterList: List<Follow2Bean>,
    layoutId: Int,
    bottomRefreshView: View,
    private val host: FansFragment
) : BaseLtAdapterOneType<Follow2Bean>(adapterList, layoutId, bottomRefreshView) {


    /**
     * Called once per row with bean b; inside the click lambdas, it is the clicked position, so
     * the bean is read from the adapter's list when the click happens.
     */
    override fun setData(v: ViewFind, b: Follow2Bean, i: Int, h: BaseLtViewHolder) {
        // VIP names use #F4BD2A and others #333333; gender 1 picks the man icon and a blue shape,
        // and any other value picks pink; an empty city leaves only the online text, otherwise
        // "city  ·  " comes first; offline users get StringUtil.formatTime(od).
        b.let {
            (v as Fragment).view!!.findViewById<VipHeadView>(R.id.vipView).setData(it.photo?.small_url, false, 0, false)
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvName).text = it.name
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvName).setTextColor(it.vip.yes("#F4BD2A".toColor()).no("#333333".toColor()))
            (v as Fragment).view!!.findViewById<UserInfoView>(R.id.tvUserLevel).setUserNameAndLevel(null, it.coinlv, it.charmlv, it.viplvl, it.vip)
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvGender).text = it.age.toString()
            //根据性别设置图片
            (v as Fragment).view!!.findViewById<ImageView>(R.id.ivGender).setImageResource(if (it.gender == 1) R.mipmap.img_choman else R.mipmap.img_chowoman)
            //根据性别设置背景
            (v as Fragment).view!!.findViewById<LinearLayout>(R.id.llGender).background =
                (it.gender == 1).yes(ShapeAndSelectUtil.createShape(host.activity!!, "#3BB0F7-7")).no(ShapeAndSelectUtil.createShape(host.activity!!, "#FF54A8-7"))
            //城市以及在线时间/离线时间
            CityUtils.justGetCityName(host.activity, it.city ?: "").let { city ->
                (v as Fragment).view!!.findViewById<TextView>(R.id.tvCityAndTime).text = city.isEmpty().yes("").no("$city  \u00b7  ") +
                        it.online.yes(host.getString(R.string.Chat_Online)).no(StringUtil.formatTime(it.od))
            }

            //设置是否是朋友按钮
            (v as Fragment).view!!.findViewById<LinearLayout>(R.id.llFriend).setShow(!FollowUtil.isFollow(it.follow_state))
            (v as Fragment).view!!.findViewById<ImageView>(R.id.ivFriend).setShow(false)
            // The follow container is shown only while FollowUtil.isFollow(follow_state) is false,
            // and the ivFriend icon is always hidden.
            setViewClick(h, (v as Fragment).view!!.findViewById<LinearLayout>(R.id.llFriend), true) {
                // The bean is fetched by position at click time and is then updated in place by
                // the follow callback.
                list[it].also { bean ->
                    //未关注时点击关注
                    if ((v as Fragment).view!!.findViewById<TextView>(R.id.tvFriend).text == R.string.IM_Attention.toText()) {
                        // Follows only when tvFriend currently shows the IM_Attention text,
                        // sending the clicked bean's id.
                        FollowUtil.follow(host, list[it].id) { state ->
                            bean.follow_state = state
                            // The new state is saved before this check, so a later rebind reflects
                            // it; the button is hidden only when the state counts as followed.
                            if (FollowUtil.isFollow(state)) {
                                (v as Fragment).view!!.findViewById<LinearLayout>(R.id.llFriend).setShow(false)
                            }
                            // Runs whatever state came back, so the surrounding activity reloads
                            // both lists.
                            host.refreshActivity()
                        }
                    }
                }
            }
            //点击头像进入用户信息
            setViewClick(h, (v as Fragment).view!!.findViewById<VipHeadView>(R.id.vipView), true) {
                // Needs the host to be attached; the user id is passed under "account_key".
                host.activity!!.let { context ->
                    Intent(context, UserInfoActivity::class.java).apply { putExtra("account_key", list[it].id) }.also { start ->
                        context.startActivity(start)
                    }
                }
            }
            //点击条目进入用户信息
            setViewClick(h, isClickItem = true) {
                // isClickItem = true registers the whole row, which starts the same screen as the
                // avatar tap.
                host.activity!!.let { context ->
                    Intent(context, UserInfoActivity::class.java).apply { putExtra("account_key", list[it].id) }.also { start ->
                        context.startActivity(start)
                    }
                }
            }
        }

    }


}
