/*
 * Binds each blocked-contact row: avatar, name tinted by VIP state, country flag, gender icon and
 * age, all read from the nested user, with a null user handled by safe calls. The isBlack flag
 * switches the row between two modes: when false, tapping the row opens a one-to-one chat; when
 * true, a remove button is shown instead. Removing calls back into the owning BlackListActivity,
 * asks the NIM FriendService to drop the id from its blacklist, then deletes the entry locally and
 * refreshes the whole list.
 */
package com.zalrorel.winkchat.view.adapter

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.ContactBlocked
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.iwidget.VipHeadView
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.settings.BlackListActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService

/**
 * isBlack is a var read at each bind and again when a row is clicked, so changing it affects later
 * binds and clicks.
 */
class BlackAdapter(
    list: MutableList<ContactBlocked>,
    val activity: BlackListActivity,
    var isBlack :Boolean = false,
) : BaseLtAdapterOneType<ContactBlocked>(
    list,
    R.layout.item_black
) {
    override fun setData(v: ViewFind, b: ContactBlocked, i: Int, h: BaseLtViewHolder) {
        val fragment = v as Fragment
        fragment.requireView().findViewById<VipHeadView>(R.id.friend_item_avater_icon)
            .setData(b.user?.photo?.small_url,b.user?.isVip,b.user?.viplvl,b.user?.isOnline)
        fragment.requireView().findViewById<TextView>(R.id.friend_item_label).text=b.user?.name
        fragment.requireView().findViewById<TextView>(R.id.friend_item_label).setTextColor(v.view.resources.getColor(if (b.user?.isVip==true) R.color.color_dac090 else R.color.white))
        fragment.requireView().findViewById<ImageView>(R.id.friend_item_country_icon).loadGq(b.user?.cc)

        // Gender 1 shows only the man icon and 2 only the woman icon; any other value, including a
        // null user, hides both.
        when(b.user?.gender){
            1->{
                fragment.requireView().findViewById<ImageView>(R.id.friend_item_woman_icon).setShow(false)
                fragment.requireView().findViewById<ImageView>(R.id.friend_item_man_icon).setShow(true)
            }
            2->{
                fragment.requireView().findViewById<ImageView>(R.id.friend_item_woman_icon).setShow(true)
                fragment.requireView().findViewById<ImageView>(R.id.friend_item_man_icon).setShow(false)
            }
            else->{
                fragment.requireView().findViewById<ImageView>(R.id.friend_item_woman_icon).setShow(false)
                fragment.requireView().findViewById<ImageView>(R.id.friend_item_man_icon).setShow(false)
            }
        }
        // A null user gives the text "null" here, because toString on a nullable value returns
        // "null".
        fragment.requireView().findViewById<TextView>(R.id.friend_item_age).text=b.user?.age.toString()

        fragment.requireView().findViewById<TextView>(R.id.tvRemove).setShow(isBlack)
        setViewClick(h) {
            if (!isBlack){
                // The click lambda receives the row position and uses it to index list, rather
                // than the bound item b.
                val contactBlocked = list!![it]
                val context = v.context
                val intent = Intent(context, P2PChatActivity::class.java)
                intent.putExtra("sessionId", contactBlocked.user?.id)
                intent.putExtra("sessionName", contactBlocked.user?.name)
                context.startActivity(intent)
            }
        }
        setViewClick(h, fragment.requireView().findViewById<TextView>(R.id.tvRemove)){
            // The id is read from list before removeAt shifts the indices, and the same id goes to
            // both the activity and the FriendService.
            activity.cancelBlock(this.list!![it].id)
            val service = NIMClient.getService(FriendService::class.java)
            service.removeFromBlackList(this.list!![it].id)
            if (this.list != null) {
                this.list!!.removeAt(it)
            }
            // A full refresh rebinds every row, so the positions passed to the click handlers
            // match the shortened list.
            notifyDataSetChanged()
        }
    }
}
