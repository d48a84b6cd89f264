/*
 * Shows friend search results, coloring each match of the search text held in showMaxBean.t within
 * a row's name and account. While showMaxBean.isSelect is false, getItemCount caps the list at two
 * rows. Clicking a row opens UserInfoActivity for that row's account and finishes the current
 * activity.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.FriendInfo
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.extend.getIndexs
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.view.iwidget.VipHeadView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class SearchListAdapter(list: List<FriendInfo>, private val activity: Activity, private val showMaxBean: SelectBean<String>) : BaseAdapterOneType<FriendInfo>(list, R.layout.search_item){

    public override fun setData(v: ViewFind, b: FriendInfo, i: Int, h: BaseLtViewHolder) {

        // All views of the row are found through this fragment's root view.
        val fragment = v as Fragment
        fragment.view!!.findViewById<VipHeadView>(R.id.search_item_avater_icon).setData(b.avater, b.isVip, b.viplvl, b.isOnline)

        // Plain text is set first, so rows without a match, or an empty search text, replace any
        // spans left from a recycled row.
        fragment.view!!.findViewById<TextView>(R.id.search_item_name).text = b.name
        fragment.view!!.findViewById<TextView>(R.id.search_item_id).text = b.account

        // highlight the matched keyword in name and account
        var spite = showMaxBean.t
        if (spite.isNotEmpty()) {
            spite = showMaxBean.t
            val spiteLen = spite.length
            var spanString: SpannableString
            // For each index getIndexs returns, toColorSpan colors the range i..i+spiteLen. Each
            // result is fed into the next call, so the spans build up on one SpannableString.
            getIndexs(b.name, showMaxBean.t)?.let { indexs ->
                if (indexs.nullSize() > 0) {
                    spanString = SpannableString(b.name)
                    for (i in indexs) {
                        spanString = toColorSpan(spanString, i..i + spiteLen, v.view.resources.getColor(R.color.color_00bbff))
                    }

                    fragment.view!!.findViewById<TextView>(R.id.search_item_name).text = spanString
                }
            }

            // The same highlighting is applied to the account, independent of whether the name
            // matched.
            getIndexs(b.account, showMaxBean.t)?.let { indexs ->
                if (indexs.nullSize() > 0) {
                    spanString = SpannableString(b.account)
                    for (i in indexs) {
                        spanString = toColorSpan(spanString, i..i + spiteLen, v.view.resources.getColor(R.color.color_00bbff))
                    }

                    fragment.view!!.findViewById<TextView>(R.id.search_item_id).text = spanString
                }
            }
        }

        // The position it is read when the click happens, so the clicked row's current item is
        // opened.
        setViewClick(h) {
            list!![it].also { userInfo ->
                activity.startActivity(Intent(activity, UserInfoActivity::class.java).apply {
                    putExtra("account_key", userInfo.account)
                })
                activity.finish()
            }
        }
    }

    /**
     * For example, five results show as two rows while isSelect is false, and as all five once it
     * is true.
     */
    override fun getItemCount(): Int {
        return if (showMaxBean.isSelect) {
            super.getItemCount()
        } else {
            val count = super.getItemCount()
            if (count > 2) 2
            else count
        }

    }
}
