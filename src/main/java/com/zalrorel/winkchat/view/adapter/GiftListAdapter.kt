/*
 * Displays a list of received gift receipts and lets the user claim the ones not yet picked up.
 * Each GiftBean page passed to addData merges its users and gifts into two lookup lists and
 * appends its receipts to the adapter's list. setData then resolves a row's sender and gift by id
 * against those lists. Tapping the claim area of an unclaimed row first calls loadingListener and
 * then activity.getGift with that receipt's id.
 */
package com.zalrorel.winkchat.view.adapter

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiftBean
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.addAllNotRepeat
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.user.MyGiftListActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class GiftListAdapter(
        val activity: MyGiftListActivity,
        list: List<GiftBean.ReceiptsBean>,
        val loadingListener: (pos: Int) -> Unit
) : BaseLtAdapterOneType<GiftBean.ReceiptsBean>(list, R.layout.view_giftlist_item) {
    /**
     * Lookup tables filled by addData and read by setData; rows bound before the matching page
     * arrives show a blank name and a multiplier of 1.
     */
    val userList = arrayListOf<GiftBean.UsersBean>()
    val GiftList = arrayListOf<GiftBean.GiftsBean>()

    fun addData(gift: GiftBean?) {
        userList.addAllNotRepeat(gift?.users)
        GiftList.addAllNotRepeat(gift?.gifts)
        list.addAllNotNull(gift?.receipts)
    }

    /**
     * Linear scan that returns the first user whose id equals userId, or null when none matches.
     */
    fun getUserBean(userId: String?): GiftBean.UsersBean? {
        userList.forEach { userBean ->
            if (userId == userBean.id) return userBean
        }
        return null
    }

    fun getGiftBean(giftId: Int?): GiftBean.GiftsBean? {
        GiftList.forEach { giftBean ->
            if (giftId == giftBean.id) return giftBean
        }
        return null
    }

    override fun setData(v: ViewFind, b: GiftBean.ReceiptsBean, i: Int, h: BaseLtViewHolder) {
        val user = getUserBean(b.from_id)
        val gift = getGiftBean(b.gift_id)
        val fragment = v as Fragment
        // gift?.name is null when the receipt's gift_id is not in GiftList.
        fragment.view!!.findViewById<TextView>(R.id.tvGiftName).text = String.format(R.string.Balance_Sends.toText(), b.amount, gift?.name)
        fragment.view!!.findViewById<TextView>(R.id.tvUserName).text = user?.name
        // time is treated as seconds and scaled to milliseconds for formatting.
        fragment.view!!.findViewById<TextView>(R.id.tvDate).text = DateUtils.date2yyyyMMddHHmmss(b.time.toLong() * 1000L)
        // Total diamonds are amount times the gift's per-unit diamond value, or times 1 if the
        // gift is unknown; for example, amount 3 with diamond 10 gives "30 " plus the label, with
        // no space in Chinese.
        fragment.view!!.findViewById<TextView>(R.id.tv1).text = (b.amount * (gift?.diamond ?: 1)).toString() + (if (LanguageManager.isChinese()) "" else " ") + R.string.Common_Diamond.toText()
        // A picked_at of 0 shows the receive label on a yellow background; any other value shows
        // the received state.
        if (b.picked_at == 0) {
            fragment.view!!.findViewById<TextView>(R.id.tvGet).text = R.string.Balance_Receive.toText()
            fragment.view!!.findViewById<LinearLayout>(R.id.llGet).setBackgroundResource(R.drawable.mygift_rightyellow_background)
        } else {
            fragment.view!!.findViewById<TextView>(R.id.tvGet).text = R.string.Task_Received.toText()
            fragment.view!!.findViewById<LinearLayout>(R.id.llGet).background = v.view.resources.getDrawable(R.drawable.shape_353a43)
        }
        // The handler reads list[p] at click time instead of using the captured b, so it acts on
        // the entry now at that position; claimed entries are ignored.
        setViewClick(h as RecyclerView.ViewHolder, fragment.view!!.findViewById<LinearLayout>(R.id.llGet), true) { p ->
            if (list[p].picked_at != 0) return@setViewClick
            loadingListener(p)
            activity.getGift(list[p].id)
        }
    }


}
