/*
 * Adapter over a read-only feed list where every row is a DynamicItem inflated from
 * item_nearby_feed. Binding passes the whole list, the position and this adapter to the holder, so
 * a row can read isNear, isAtten and isRecommend from it. The footer view goes to LtAdapter's
 * constructor.
 */
package com.zalrorel.winkchat.module.nearby

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.module.nearby.item.DynamicItem
import com.zalrorel.winkchat.module.nearby.item.NearbyListViewHolder

/**
 * The feed lists' adapter: a row for each feed of listData, its taps handed to
 * onItemClickListener and its likes posted under positionTag. bottomView follows the rows; a tap
 * on its nearby_end_layout goes to the listener too. isNear and isAtten tell the rows which tab
 * they are in.
 */
class NearbyListAdaper<T>(
    val context: Context,
    val listData: List<Feed>,
    val onItemClickListener: OnBindingItemClickListenerNew,
    val positionTag: String = "",
    isHome: Boolean = false,
    bottomView: View? = null,
    val isShowDistance: Boolean = true
) : LtAdapter<NearbyListViewHolder>(bottomView) {
    /**
     * The setter is renamed to setNearState on the JVM. Otherwise it would clash with setNear
     * below, which compiles to the same setNear(boolean) signature.
     */
    @set:JvmName("setNearState")
    var isNear = false
    var isAtten = false
    /**
     * Starts true, so isRecommend stays false until setIsHavaAttenDatas(false) is called.
     */
    private var isHavaAttenDatas = true

    /** On the following tab with no feed of a followed user, the rows are recommendations. */
    val isRecommend get() = isAtten && !isHavaAttenDatas

    init {
        // Position -1 marks the footer's end layout rather than a row.
        bottomView?.findViewById<View>(R.id.nearby_end_layout)?.setOnClickListener {
            onItemClickListener.onClicked(it, listData, -1)
        }
    }

    fun setNear(near: Boolean) {
        isNear = near
    }

    /**
     * Redraws every row so each binds again against the new isRecommend value.
     */
    fun setIsHavaAttenDatas(value: Boolean) {
        isHavaAttenDatas = value
        notifyDataSetChanged()
    }

    override fun onLtCreateViewHolder(parent: ViewGroup, viewType: Int): NearbyListViewHolder =
        DynamicItem(
            context, LayoutInflater.from(context).inflate(R.layout.item_nearby_feed, parent, false),
            onItemClickListener, positionTag, isShowDistance
        )

    /**
     * The holder gets the full list plus a position, not a single feed.
     */
    override fun onLtBindViewHolder(holder: NearbyListViewHolder, position: Int) {
        holder.setData(listData, position, this)
    }

    /**
     * Counts only the feeds; the footer handed to LtAdapter is outside this count.
     */
    override fun getLtItemCount(): Int = listData.size
}
