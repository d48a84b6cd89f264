/*
 * Binds each GiveVipItem to a give_vip_item row, loading the avatar through the owning fragment
 * and showing the id via UserInfo.castUserId with an "ID:" prefix, the nick, and a select mark
 * that follows item.selected.
 */
package com.zalrorel.winkchat.view.adapter

import android.graphics.Color

import androidx.fragment.app.Fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.loadUrlInFragment
import kotlinx.android.synthetic.main.give_vip_item.view.*

class SelectGiveVipAdapter(val fragment:Fragment ,private val data:ArrayList<GiveVipItem>) : BaseQuickAdapter<GiveVipItem, BaseViewHolder>(R.layout.give_vip_item, data) {
    override fun convert(helper: BaseViewHolder, item: GiveVipItem?) {
        // Null items are skipped, so the recycled row keeps whatever it showed before.
        item?:return
        with(helper.itemView){
            avatar.loadUrlInFragment(item.avatar, fragment, tag = "true")
            user_id.text = "ID:${UserInfo.castUserId(item.id)}"
            nick.text = item.nick
            select.isSelected = item.selected
            (if (item.vip)"#FFF4BD2A" else "#FF333333").run {
              nick.setTextColor(Color.parseColor(this))
            }
        }

    }

    // Returns the list passed to the constructor itself.
    fun getData_2() = data


}
