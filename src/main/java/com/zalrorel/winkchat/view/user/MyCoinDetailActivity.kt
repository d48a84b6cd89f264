/*
 * Shows a month's gold-coin records in a paged list: setDate turns a chosen time into a
 * start-of-month and end pair of seconds, and getData posts those with offsetId and a page size of
 * 30. An offsetId of "0" means the first page, so a pull-down refresh or a newly picked month
 * resets it and the list is cleared when the response arrives, while a pull-up passes the id of
 * the last loaded record. The list field is shared with MyCoinAdapter, so each fetch edits it in
 * place and then asks the view to redraw.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.TimePickerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.databinding.ActivityCoindetailListBinding
import com.zalrorel.winkchat.listener.Presenter
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.adapter.MyCoinAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager

import java.util.Calendar
import java.util.Date

class MyCoinDetailActivity : BaseBindActivity<ActivityCoindetailListBinding>(), Presenter {
    companion object {
        /**
         * Page size sent to the server; a page of exactly this many items is taken to mean more
         * may follow.
         */
        const val limit = 30
    }

    private var rv: LTRecyclerView? = null
    private var tvDate: TextView? = null
    /**
     * Backs the adapter directly, so it is only cleared and appended here, never replaced.
     */
    private val list = ArrayList<GoldCoinInfoBean>()
    /**
     * startDate and endDate both hold Unix seconds, not milliseconds, as set by setDate.
     */
    private var startDate = 0L//刷新时间日期
    private var endDate = 0L//刷新时间日期
    /**
     * Paging cursor: "0" asks for the first page, otherwise it is the id of the last record
     * already shown.
     */
    private var offsetId = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the views are filled so clicks from the title layout reach onClick.
        mBinding?.msgTitleLayout?.presenter = this
        initView()
        initData()
    }

    private fun initView() {
        rv = findViewById(com.zalrorel.winkchat.store2.R.id.rv)
        tvDate = findViewById(com.zalrorel.winkchat.store2.R.id.tvDate)
        tvDate?.text = DateUtils.date2yyyyMM(System.currentTimeMillis())
        mBinding?.msgTitleLayout?.title?.setText(R.string.Coin_Detail)
        mBinding?.msgTitleLayout?.rightContent?.visibility = View.GONE

        rv?.adapter =
            MyCoinAdapter(this, list, 1, LtRecyclerViewManager.getDefaultBottomRefreshView())
        rv?.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {//上拉加载更多
                // With nothing loaded there is no last id to page from, so no request is made.
                if (list.size == 0) return
                val last = list[list.size - 1]
                offsetId = "" + last.id//最后一个id
                getData()
            }

            override fun down() {//刷新整个列表
                offsetId = "0"
                getData()
            }
        })
        findViewById<View>(com.zalrorel.winkchat.store2.R.id.navi_back).setOnClickListener {
            finish()
        }

    }

    private fun initData() {
        setDate(System.currentTimeMillis())
        getData()
    }

    /**
     * Example: for the 15th at 14:30, startDate becomes the 1st at 00:00:00 and endDate the 15th
     * at 14:30, both in seconds and in the device time zone.
     */
    private fun setDate(currTime: Long) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currTime
        //设置为当前月份的1号
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)//设置为当前做小时
        calendar.set(Calendar.MINUTE, 0)//设置为0分0秒
        calendar.set(Calendar.SECOND, 0)//设置为0分0秒
        calendar.set(Calendar.MILLISECOND, 0)
        startDate = calendar.timeInMillis / 1000
        endDate = (currTime) / 1000

        tvDate?.text = DateUtils.date2yyyyMM(currTime)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.zalrorel.winkchat.store2.R.id.llDate -> {
                //日期选择
                DateUtils.showSelectDate(
                    this as Context,
                    false,
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, v: View?) {
                            val dateString = DateUtils.date2yyyyMM(date.time)
                            // getMonthNumber's result is scaled by one day in milliseconds and one
                            // second is taken off; if the picker gives the 1st of a 30-day month
                            // at midnight, endTime is the 30th at 23:59:59, so the whole month is
                            // covered.
                            val endTime =
                                date.time + DateUtils.getMonthNumber(dateString) * 24 * 60 * 60 * 1000L - 1000L

                            setDate(endTime)
                            offsetId = "0"

                            getData()
                        }
                    })
            }
            com.zalrorel.winkchat.store2.R.id.navi_back -> {
                finish()
            }
        }
    }

    private fun getData() {
        main {
            val detailOfGoldCoins =
                iPost.getDetailOfGoldCoins(0, startDate.toInt(), endDate.toInt(), offsetId.toInt(), limit,)
            val data = detailOfGoldCoins.checkAndGet().items
            rv?.isTopRefresh = false
            // Checked after the response arrives, so a refresh clears old rows only once new data
            // is in hand.
            if ("0" == offsetId) list.clear()//表示刷新第一页
            // Bottom loading stays on only when the page came back full; a short page ends paging.
            rv?.isBottomRefresh = (data.size == limit)
            list.addAllNotNull(data)

            rv?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId() = R.layout.activity_coindetail_list
}
