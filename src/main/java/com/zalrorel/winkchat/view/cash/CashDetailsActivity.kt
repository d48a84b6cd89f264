/*
 * Shows the user's withdrawal bills in a paged list that can be narrowed to a single month.
 * getData records the current range and cursor in fields, then asks PostRequest for ten bills;
 * onResponse later uses that stored cursor to decide whether the reply replaces the list or is
 * appended to it. The first load runs on create over everything up to now, pull-down reloads the
 * first page, pull-up fetches the next page, and choosing a month reloads from that month's start.
 */
package com.zalrorel.winkchat.view.cash

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bigkoo.pickerview.TimePickerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.CashDetailsBean
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.activity_cash_details.*
import java.util.Date

class CashDetailsActivity : BaseActivity(), PostRequest.onCallbackListener {
    /**
     * Range bounds in milliseconds; startDate 0 with endData set to the creation time means the
     * first load covers every bill up to opening the screen.
     */
    var startDate = 0L
    val list = arrayListOf<CashDetailsBean>()
    var endData = System.currentTimeMillis()
    /**
     * Cursor of the last request: "0" means first page, which makes onResponse clear the list
     * instead of appending.
     */
    var id = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTitle.text = R.string.Withdraw_IncomeWithdrawAmount.toText()
        tvTitle.textSize = 16F
        tvDate.text = DateUtils.date2yyyyMM(System.currentTimeMillis())
        rv.setAdapter(CashDetailsAdapter(list))
        rv.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
                // Pages forward by passing the id of the last loaded bill as the cursor, keeping
                // the current date range.
                getData(startDate, endData, list[list.size - 1].id.toString())

            }

            override fun down() {
                // Refresh restarts at cursor "0" so the response replaces the whole list.
                getData(startDate, endData, "0")
            }

        })
        llDate.click {
            DateUtils.showSelectDate(
                this,
                false,
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                object : TimePickerView.OnTimeSelectListener {
                    override fun onTimeSelect(date: Date, v: View?) {
                        val str = DateUtils.date2yyyyMM(date.time)
                        tvDate.text = str
                        // Load the bills of the selected month
                        getData(date.time, date.time + DateUtils.getMonthNumber(str) * 86400000L, "0")
                    }
                }
            )
        }
        // The loading indicator shown here is hidden in onResponse, which runs for any response
        // type.
        showLoading()
        getData(startDate, endData, "0")
    }

    /**
     * Saves all three arguments before the request because onResponse reads id to choose between
     * replacing and appending.
     */
    fun getData(startDate: Long, endData: Long, id: String) {
        this.startDate = startDate
        this.endData = endData
        this.id = id
        // Timestamps are converted from milliseconds to seconds for the request, and the page size
        // is fixed at "10".
        PostRequest.withdrawBills((startDate / 1000).toString(), (endData / 1000).toString(), id, "10", this)
    }


    class CashDetailsAdapter(list: List<CashDetailsBean>) :
        BaseLtAdapterOneType<CashDetailsBean>(list, R.layout.item_cash_details) {
        /**
         * Fills one bill row; bean.time is in seconds and is multiplied by 1000 before formatting.
         */
        override fun setData(v: ViewFind, bean: CashDetailsBean, i: Int, holder: BaseLtViewHolder) {
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvTitle).text =
                R.string.Withdraw_ApplyForDiamonds.format(bean.diamond)
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvDate).text = DateUtils.date2yyyyMMddHHmmss(bean.time.toLong() * 1000)
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvNumber).text = "-${bean.diamond}"
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvState).text = when (bean.status) {
                // Status 0 shows checking, 1 checked and 2 refused; any other value falls back to
                // checking.
                0 -> R.string.Wd_BkStateChecking
                1 -> R.string.Wd_BkStateChecked
                2 -> R.string.Chat_CallRefused
                else -> R.string.Wd_BkStateChecking
            }.toText()
        }

    }

    override fun getLayoutId() = R.layout.activity_cash_details
    override fun onResponse(type: ResponseType.type?, args: String?, result: RCallback?) {
        dismissLoading()
        type?.apply {
            when (this) {
                ResponseType.type.WITHDRAW_BILLS -> {
                    val bean = result as BaseBean<ArrayList<CashDetailsBean>>?
                    if (id == "0") {
                        // Cursor "0" marks a fresh load, so earlier pages or the previous month's
                        // bills are dropped.
                        list.clear()
                    }
                    // A null result adds nothing, leaving the list as it was after the optional
                    // clear.
                    list.addAllNotNull(bean?.result)
                    // Stops the refresh animation and passes whether this page came back exactly
                    // full at 10 items; a shorter page signals the end of the data.
                    rv.setRefresh(false, (bean?.result).nullSize() == 10)
                    rv.notifyDataSetChanged()
                }
                else -> {

                }

            }
        }
    }

}
