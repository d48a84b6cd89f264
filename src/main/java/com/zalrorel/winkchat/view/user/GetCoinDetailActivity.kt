/*
 * Shows a paged history of diamond or coin transactions for a date range, with income and spending
 * totals above it. The intent's key_type chooses which request, title and labels are used, and
 * only the diamond view gets a filter button. The date picker, the filter dialog, pull-down and
 * pull-up all change shared state (offsetId, startDate, endDate) and then call getData. getData
 * fetches one page, updates the totals, clears or appends to list, and turns load-more on or off.
 * The adapter holds the same list instance, so getData only mutates it and notifies.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.DiamondBillFilterItemBean
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.MyCoinAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import java.util.Calendar

const val DATA_LIMIT = 20
/**
 * The same string the type property reads from the intent; 0 selects diamonds and 1 selects coins.
 */
const val KEY_TYPE = "key_type"
const val TYPE_DIAMOND = 0
const val TYPE_COIN = 1

class GetCoinDetailActivity : BaseActivity() {

    /**
     * Backs the adapter. It is cleared only when a load starts at offsetId 0; otherwise each page
     * is appended.
     */
    private val list = arrayListOf<GoldCoinInfoBean>()

    /**
     * This is the paging cursor, the id of the last loaded item. A value of 0 means load from the
     * first page.
     */
    var offsetId = 0
    var filterIndex = -1
    /**
     * Sent to SelectDateActivity as date_model and replaced by the DATE_MODEL it returns, or by 0
     * if that is missing.
     */
    var dateModel = 1
    /**
     * startDate and endDate are in seconds. They are multiplied by 1000 for SelectDateActivity and
     * divided by 1000 when read back.
     */
    var startDate = 0L
    var endDate = 0L
    //0是钻石详情 1是金币详情
    val type by lazy {
        // Read once on first use; without the extra it is 0, the diamond view.
        intent.getIntExtra("key_type", 0)
    }

    /**
     * Filter items from getFilterItems, cached across clicks of the filter button.
     */
    var filterList : List<DiamondBillFilterItemBean>? = null

    /**
     * The bottom filter dialog; its dismiss listener puts the filter button back to black with the
     * normal icon.
     */
    var dialog : Dialog? = null

    /**
     * Sent as the first argument of getDiamondBills; coin requests never send it. It starts empty.
     */
    var selectFilterItemType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView runs first so the date range is set and the adapter is attached before the
        // first getData.
        initView()
        initData()
    }

    private fun initView() {
        // End is now and start is the first of this month at the same time of day. For example, at
        // 14:30 on the 20th, start is 14:30 on the 1st.
        Calendar.getInstance().let {
            endDate = it.timeInMillis / 1000
            it.set(Calendar.DAY_OF_MONTH, 1) // 强制设置为第一天
            startDate = it.timeInMillis / 1000
        }
        findViewById<TextView>(R.id.tvDate).text =
            DateUtils.date2yyyyMM(startDate * 1000)

        findViewById<TextView>(R.id.tvDate).click {
            jumpForResult2(Intent(this@GetCoinDetailActivity, SelectDateActivity::class.java).apply {
                putExtra("date_model", dateModel)
                putExtra("default_start_date", startDate * 1000)
                putExtra("default_end_date", endDate * 1000)
            }, true) { _, it ->
                it?.apply {
                    // A missing start or end extra gives 0, which becomes a zero seconds value in
                    // the next request.
                    startDate = this.getLongExtra(SelectDateActivity.START_DATE, 0L) / 1000
                    endDate = this.getLongExtra(SelectDateActivity.END_DATE, 0L) / 1000
                    dateModel = this.getIntExtra(SelectDateActivity.DATE_MODEL, 0)
                    findViewById<TextView>(R.id.tvDate).text =
                        DateUtils.date2yyyyMM(startDate * 1000)
                    // The cursor is reset so the new date range replaces the list instead of
                    // appending to it.
                    offsetId = 0
                    getData()
                }
            }
        }
        findViewById<TextView>(R.id.tvDate).text = DateUtils.date2yyyyMM(startDate * 1000)
        // The title and the right button are looked up inside coinDetailTitleLayout only.
        findViewById<View>(R.id.coinDetailTitleLayout).run {
            findViewById<TextView>(R.id.tvTitle).setText(if (type == 0) R.string.wallet_diamondDetail else R.string.Coin_Detail)
            findViewById<TextView>(R.id.tvRight).apply {
                // The filter button is set up only for diamond details (type 0). For coins it is
                // left untouched.
                if (type == 1) {
                    return@apply
                }
                visibility = View.VISIBLE
                text = getString(R.string.Dynamic_Filter)
                textSize = 14f
                setTextColor(resources.getColor(R.color.color_000000))
                setCompoundDrawablesWithIntrinsicBounds(
                    null, null, resources.getDrawable(R.mipmap.icon_sx_normal), null
                )
                click {
                    this@GetCoinDetailActivity.main {
                        // Filter items are fetched once. Later clicks reuse them unless the
                        // earlier result was empty.
                        if (filterList.isNullOrEmpty()) {
                            filterList = iPost.getFilterItems().checkAndGet()
                        }
                        // While the dialog is open, the button is blue with the selected icon.
                        if (filterList != null || filterList.isNullOrEmpty().not()) {
                            setTextColor(resources.getColor(R.color.color_00bbff))
                            setCompoundDrawablesWithIntrinsicBounds(
                                null, null, resources.getDrawable(R.mipmap.icon_sx_selected), null
                            )
                            showFilterDialog()
                        }
                    }
                }
            }

        }
        findViewById<LTRecyclerView>(R.id.rv)?.apply {
            // The adapter is given this list itself, so getData's clear and add show up after
            // notifyDataSetChanged.
            adapter = MyCoinAdapter(this@GetCoinDetailActivity, list, type, LtRecyclerViewManager.defaultBottomRefreshView)
            setOnUpAndDownListener(object : OnUpAndDownListener {
                override fun up() {
                    // Pull-up asks for the page after the last item's id. With an empty list
                    // nothing is requested.
                    if (list.size > 0) {
                        // For example, if the last loaded item has id 57, the next request passes
                        // offsetId 57.
                        offsetId = list[list.size - 1].id
                        getData()
                    }
                }

                // Pull-down reloads the first page, which replaces the list.
                override fun down() {
                    offsetId = 0
                    getData()
                }

            })
        }
    }

    fun showFilterDialog() {
        // The cursor is zeroed so the filtered result replaces the list when the filter is
        // applied.
        offsetId = 0
        // FilterDialogInitView is given this activity to set up the dialog's views.
        dialog = DialogUtil.showBottomDialog(this, R.layout.dialog_diamond_detail_filter_layout, FilterDialogInitView(this))
        dialog?.setOnDismissListener {
            findViewById<View>(R.id.coinDetailTitleLayout).findViewById<TextView>(R.id.tvRight).apply {
                setTextColor(resources.getColor(R.color.color_000000))
                setCompoundDrawablesWithIntrinsicBounds(
                    null, null, resources.getDrawable(R.mipmap.icon_sx_normal), null
                )
            }
        }
    }

    private fun initData() {

        getData()

    }

    fun getData() {
        // Each caller sets offsetId before calling, and the dates and filter are read at call
        // time, so a new range or filter takes effect on the next call. Dates are sent as Int
        // seconds.
        main {
            // Any type other than 0 uses the coin request, which sends 0 instead of
            // selectFilterItemType.
            val bean = if (type != 0) {
                // The coin request always passes 0 as its first argument and asks for 20 items.
                iPost.getDetailOfGoldCoins(
                    0, startDate.toInt(), endDate.toInt(), offsetId, 20
                ).checkAndGet()

            } else {
                iPost.getDiamondBills(
                    selectFilterItemType, startDate.toInt(), endDate.toInt(), offsetId, 20
                ).checkAndGet()
            }
            val rightList = bean.items
            // The income and spending totals come with every page and overwrite the header, on
            // appended pages as well.
            findViewById<TextView>(R.id.tvTotalIncome).setText(
                getString(if (type == 1) R.string.Diamond_CoinIncome else R.string.Diamond_DiamondIncome,
                    bean.income)
            )
            findViewById<TextView>(R.id.tvHaveWithdraw).setText(
                getString(if (type == 1) R.string.Diamond_CoinExpend else R.string.Diamond_DiamondExpend,
                    bean.draw)
            )
            // Ends the top refresh state once a response has arrived.
            findViewById<LTRecyclerView>(R.id.rv)?.setTopRefresh(false)
            // Only a first-page load clears the list. A non-zero cursor appends.
            if (offsetId == 0) {
                list.clear()
            }
            // Pages hold 20 items. A full page keeps load-more enabled, and a shorter one turns it
            // off.
            findViewById<LTRecyclerView>(R.id.rv)?.setBottomRefresh(rightList.size == 20)
            list.addAllNotNull(rightList)
            // A full rebind, since the list may have been cleared before the add.
            findViewById<LTRecyclerView>(R.id.rv)?.adapter?.notifyDataSetChanged()

        }


    }

    override fun getLayoutId(): Int {
        return R.layout.activity_getcoindetail_list
    }

}
