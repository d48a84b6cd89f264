/*
 * Shows one diamond conversion record per row: the amount from arg1 with a localized diamond
 * suffix, the timestamp formatted as date and time, and the income figure.
 */
package com.zalrorel.winkchat.view.adapter

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.utils.DateUtils
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class ConvertHistoryAdapter(list: MutableList<GoldCoinInfoBean>) : BaseLtAdapterOneType<GoldCoinInfoBean>(
    list,
    R.layout.view_convert_history_item,
    null
) {
    override fun setData(v: ViewFind, b: GoldCoinInfoBean, i: Int, h: BaseLtViewHolder) {
        val fragment = v as Fragment
        fragment.requireView().findViewById<TextView>(R.id.tvTitle).text=b.arg1+ v.context.getString(R.string.Common_Diamond)

        // time is in seconds. Multiplying by 1000L converts it to milliseconds in Long arithmetic,
        // so 90 becomes 90000, and large timestamps cannot overflow Int.
        fragment.requireView().findViewById<TextView>(R.id.tvDate).text=DateUtils.date2yyyyMMddHHmmss(b.time*1000L)
        var income = b.income
        fragment.requireView().findViewById<TextView>(R.id.tv1).text=income.toString()
    }
}
