/*
 * Shows exchange records in a paged LTRecyclerView, from the start of the current month up to the
 * moment the screen opened. onCreate runs initView first, which binds the adapter to the shared
 * list and sets the date range, then loads the first page. Pulling down resets the offset to "0"
 * and reloads. Pulling up continues from the id of the last loaded record. Each page appends to
 * list, and the adapter shows that same list.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.ConvertHistoryAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import java.util.ArrayList
import java.util.Calendar

class ConvertCoinHistoryActivity:BaseActivity(),OnUpAndDownListener {
    /**
     * Unix seconds, not milliseconds; setDate divides by 1000.
     */
    private var startDate: Long = 0
    private var endDate: Long = 0
    override fun getLayoutId(): Int =R.layout.activity_conver_coin_history
    var list: ArrayList<GoldCoinInfoBean> = arrayListOf()
    /**
     * "0" means the first page, which clears the list before adding the result.
     */
    private var offsetId: String = "0"
    /**
     * Page size; a page of exactly this many records turns bottom refresh on.
     */
    val limit: Int = 20
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        getConvertHistory()
    }
    private fun getConvertHistory() {
        main(this@ConvertCoinHistoryActivity) {
            // 19 is passed as given, together with the date range, the offset and the page size.
            iPost.getDetailsOfGoldCoins(19, startDate, endDate, offsetId, limit).checkAndGet().apply {
                findViewById<LTRecyclerView>(R.id.ltConvertHistoryList).setTopRefresh(false)
                // Only a first-page load replaces the list, so a pull-down refresh does not
                // duplicate earlier records.
                if ("0" == offsetId) {
                    list.clear()
                }
                // Bottom refresh is left on only after a full page: 20 records means there may be
                // more, while 7 means the end was reached.
                findViewById<LTRecyclerView>(R.id.ltConvertHistoryList).setBottomRefresh(
                    this@apply.size == limit
                )
                list.addAllNotNull(this@apply)
                findViewById<LTRecyclerView>(R.id.ltConvertHistoryList).notifyDataSetChanged()
            }
        }
    }
    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Balance_ExchangeRecord)
        findViewById<LTRecyclerView>(R.id.ltConvertHistoryList).setTopRefresh(false)
        findViewById<LTRecyclerView>(R.id.ltConvertHistoryList).setAdapter(
            ConvertHistoryAdapter(
                list
            )
        )
        findViewById<LTRecyclerView>(R.id.ltConvertHistoryList).setOnUpAndDownListener(this)
        findViewById<TextView>(R.id.tvEmptyText).apply {
            visibility = View.VISIBLE
            text = context.getString(R.string.Balance_NoExchangeRecord)
            setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        // The range is fixed once, when the screen opens, so later refreshes use the same start
        // and end.
        setDate(System.currentTimeMillis())
    }
    override fun up() {
        // With nothing loaded there is no last id to continue from, so pulling up does nothing.
        if (list.size == 0) return
        offsetId = list[list.size - 1].id.toString()
        getConvertHistory()
    }
    override fun down() {
        offsetId = "0"
        getConvertHistory()
    }
    /**
     * startDate is midnight on day 1 of currTime's month in the device's default time zone.
     * endDate is currTime truncated to seconds, for example 1700000123456 ms gives 1700000123.
     */
    private fun setDate(currTime: Long) {
        startDate =
            Calendar.getInstance().apply {
                timeInMillis = currTime
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis / 1000
        endDate = currTime / 1000
    }
}
