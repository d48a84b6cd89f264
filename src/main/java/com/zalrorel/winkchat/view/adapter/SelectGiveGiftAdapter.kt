/*
 * Lists users who can be sent a gift, showing each avatar through a loader scoped to the fragment
 * and a nickname colored by the vip flag. Tapping a row's give button passes the item's id and
 * current adapter position to callback, behind a repeated-click guard. getGiveItems returns the
 * same list given to the constructor.
 */
package com.zalrorel.winkchat.view.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrlInFragment
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelectGiveGiftAdapter(val fragment: Fragment, private val data: ArrayList<GiveVipItem>) : BaseQuickAdapter<GiveVipItem, BaseViewHolder>(R.layout.give_gift_item,data){

    interface GiveGiftCallBack{
        fun onGiveCallBack(userId:String,adapterPosition:Int)
    }

    /**
     * When callback is null, a tap on the give button reports nothing.
     */
    var callback: GiveGiftCallBack? = null

    public fun getGiveItems(): ArrayList<GiveVipItem> {
        return data
    }

    override fun convert(helper: BaseViewHolder, item: GiveVipItem?) {

        if (item == null) {
            return
        }
        val hView = helper.itemView

        hView.findViewById<ImageView>(R.id.avatar).loadUrlInFragment(item.avatar,fragment, false, "true")

        hView.findViewById<TextView>(R.id.nick).text = item.nick

        // The color is set on every bind, so a recycled row never keeps the previous item's vip
        // color.
        hView.findViewById<TextView>(R.id.nick).setTextColor(Color.parseColor(if(item.vip) "#fff4bd2a" else "#333333"))

        // A new listener is set on each bind and replaces the old one, so a tap reports the item
        // bound last. The 500 is passed to the guard against repeated clicks.
        hView.findViewById<TextView>(R.id.tv_give).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v2: View?) {
                if (v2 == null) {
                    uploadNullPointerException()
                }
              // adapterPosition is read at tap time rather than at bind time. RecyclerView reports
              // NO_POSITION (-1) for a row that has already been removed.
              callback?.onGiveCallBack(item.id,helper.adapterPosition)
            }
        })

    }

}
