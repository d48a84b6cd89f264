/*
 * Shows the user's diamond balance, recent diamond bills, income totals and a breakdown of diamond
 * income, and leads to coin conversion, coin details and withdrawal. onCreate sets up the title,
 * text sizes and click listeners once. onResume calls getData every time, and getData fills the
 * views through setData and setProfitList. setData keeps the last loaded MyCoinBean in coinBean,
 * and the withdrawal path reads it. Withdrawal then checks isSetPassword: it either asks the user
 * to set a password first or opens CashActivity with the balance figures.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.beans.MyCoinBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showSetPasswordDialog
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.DiamondDetailListAdapter
import com.zalrorel.winkchat.view.adapter.MyCoinAdapter
import com.zalrorel.winkchat.view.cash.CashActivity
import com.zalrorel.winkchat.view.toast.IToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyProfitActivity : BaseActivity(), View.OnClickListener {
    /**
     * Starts false and is replaced by the parsed encrypted field on each load. It is set to true
     * after rxSetPassword succeeds, and decides whether withdrawal asks for a password first.
     */
    var isSetPassword = false
    /**
     * Matched in onActivityResult: an OK result for this code reopens the withdrawal flow.
     */
    val CERTIFICATION_REQUEST_CODE = 1001
    private fun initTitle() {
        val title = findViewById<TextView>(R.id.tvTitle)
        title.text = getString(R.string.Balance_PresentDiamond)
        val back = findViewById<ImageView>(R.id.ivBack)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@MyProfitActivity.finish()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_profit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.onCreate(savedInstanceState)
        // These look up views with findViewById, so they run after super.onCreate rather than
        // before it.
        initTitle()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the balance and lists when the user returns from
        // conversion, coin details, cash or other screens.
        getData()
    }

    private fun initView() {
        findViewById<CardView>(R.id.list_layout).setCardBackgroundColor(resources.getColor(R.color.my_profit_cardview_bg))
        findViewById<CardView>(R.id.gift_layout).setCardBackgroundColor(resources.getColor(R.color.my_profit_cardview_bg))
        findViewById<CardView>(R.id.list_layout).setCardBackgroundColor(resources.getColor(R.color.my_profit_cardview_bg))
        findViewById<TextView>(R.id.coin_details).run {
            // Chinese gets slightly larger sizes, in sp: 13 against 12 here, 15 against 13 for
            // temp2, and 27 against 24 for the total.
            textSize = if (LanguageManager.isChinese()) {
                13f
            } else {
                12f
            }
        }
        findViewById<TextView>(R.id.temp2).run {
            textSize = if (LanguageManager.isChinese()) {
                15f
            } else {
                13f
            }
        }
        findViewById<TextView>(R.id.tvConvertToCoin).run {
            textSize = if (LanguageManager.isChinese()) {
                13f
            } else {
                12f
            }
        }
        findViewById<TextView>(R.id.profit_total).run {
            textSize = if (LanguageManager.isChinese()) {
                27f
            } else {
                24f
            }
        }
        findViewById<TextView>(R.id.coin_details).setOnClickListener(this)
        findViewById<CardView>(R.id.gift_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.profit_more_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.withdraw).setOnClickListener(this)
        // Repeated taps within 500 ms are ignored
        findViewById<TextView>(R.id.tvConvertToCoin).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; navigation still goes ahead, because the intent
                // does not use v.
                if (v == null) {
                    uploadNullPointerException()
                }
                // The result callback does nothing; the new balance after a conversion is loaded
                // by onResume instead.
                this@MyProfitActivity.jumpForResult2(
                    Intent(this@MyProfitActivity, CoinConvertActivity::class.java),
                    true
                ) { _, _ -> }
            }})
    }

    /**
     * Starts two separate loads whose completion order is not fixed. The Rx request runs on the IO
     * scheduler and delivers on the main thread, and the main block fetches bills and income
     * totals.
     */
    internal fun getData() {
        //获取个人信息
        PostRequest.getPostRequest().rxGetMyMoneyInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<MyCoinBean>(this) {
                override fun onSuccess(result: MyCoinBean) {
                    // String.toBoolean gives true only for "true" in any case, so any other value
                    // leaves the password unset; if anything throws here, the flag falls back to
                    // false.
                    this@MyProfitActivity.isSetPassword =  try {
                        result.encrypted.toBoolean()
                    } catch (t: Throwable) {
                        false
                    }
                    // The flag is updated before setData stores coinBean, so the withdraw click
                    // never sees a new coinBean with an old flag.
                    setData(result)
                }
            })
        //添加账单
        main {
            // If checkAndGet throws here, the rest of this block is skipped, and the list and the
            // four income totals keep their earlier contents.
            val bean = iPost.getDiamondBills("",0,0,0,3).checkAndGet()
            setProfitList(bean.getItems())
            val b = iPost.getDiamondBill().checkAndGet()
            // The totals are shown with toString alone, without number formatting.
            findViewById<TextView>(R.id.tvTodayIncome).text = b.today.toString()
            findViewById<TextView>(R.id.tvWeekIncome).text = b.week.toString()
            findViewById<TextView>(R.id.tvMonthIncome).text = b.month.toString()
            findViewById<TextView>(R.id.tvLastMonthIncome).text = b.last_month.toString()
        }
    }

    /**
     * Hides the empty text and shows the list whatever the size of result, and each call builds a
     * new MyCoinAdapter over a mutable copy of result.
     */
    fun setProfitList(result: List<GoldCoinInfoBean>) {
        val listEmptyText: TextView = findViewById(R.id.list_empty)
        listEmptyText.visibility = View.GONE
        val listContent: RecyclerView = findViewById(R.id.list_content)
        listContent.visibility = View.VISIBLE

        listContent.layoutManager = LinearLayoutManager(this)
        listContent.addItemDecoration(ItemDividerLinearLayout(Color.parseColor("#EFEFEF"), ScreenUtil.dip2px(this, 1f)))
        val adapter = MyCoinAdapter(this, result.toMutableList(),0,null)
        listContent.adapter = adapter
    }

    private fun setData(coinBean: MyCoinBean) {
        findViewById<TextView>(R.id.profit_total)?.text = coinBean.diamond.toString()
        val withdraw: TextView = findViewById(R.id.withdraw)
        // The withdraw button is visible only when en_drawal is exactly 1; any other value hides
        // it.
        withdraw.isShow = coinBean.en_drawal == 1
        coinNum = coinBean.coin
        diamondNum = coinBean.diamond
        // A positive diamond_in shows the income breakdown and the expand toggle. Zero or a
        // negative value shows the empty text and hides both.
        if (coinBean.diamond_in > 0) {
            val listEmptyText: TextView? = findViewById(R.id.profit_empty)
            listEmptyText?.visibility = View.GONE
            val listContent: RecyclerView? = findViewById(R.id.rvDiamondList)
            listContent?.visibility = View.VISIBLE

            val moreLayout: LinearLayout = findViewById(R.id.profit_more_layout)
            moreLayout.visibility = View.VISIBLE

            findViewById<RecyclerView>(R.id.rvDiamondList).run {
                layoutManager = LinearLayoutManager(this@MyProfitActivity)
                // When diamond_in_details is null, the adapter is null and the list stays blank;
                // otherwise the adapter also gets the diamond_in total.
                adapter = coinBean.diamond_in_details?.toMutableList()?.let {
                    DiamondDetailListAdapter(
                        it,
                        coinBean.diamond_in
                    )
                }
            }
        } else {
            val listEmptyText: TextView? = findViewById(R.id.profit_empty)
            listEmptyText?.visibility = View.VISIBLE
            val listContent: RecyclerView? = findViewById(R.id.rvDiamondList)
            listContent?.visibility = View.GONE
            val moreLayout: LinearLayout = findViewById(R.id.profit_more_layout)
            moreLayout.visibility = View.GONE
        }
        // Stored last, after the views are filled. The withdraw click treats null here as "still
        // loading".
        this.coinBean = coinBean
    }

    private var coinBean: MyCoinBean? = null
    private var dialog: Dialog? = null
    private var coinNum = 0
    private var diamondNum = 0
    override fun onClick(v: View) {
        when (v.id) {
            com.zalrorel.winkchat.store2.R.id.profit_more_layout -> downUpMore()
            com.zalrorel.winkchat.store2.R.id.coin_details -> {
                val intent = Intent(this@MyProfitActivity, GetCoinDetailActivity::class.java)
                intent.putExtra("key_type", 0)
                startActivity(intent)
            }
            com.zalrorel.winkchat.store2.R.id.withdraw -> {
                //提现
                if (coinBean == null) {
                    IToast.show(this@MyProfitActivity, getString(R.string.Common_LoadingData))
                    return
                }
                showBottomDialog()
            }
        }
    }
    /**
     * The selected state of downUpIv marks the expanded state. Unselected: the list becomes
     * WRAP_CONTENT, the label becomes Unexpand and the icon becomes selected. The next tap sets
     * the list back to the dp120 height and the label to Expand, and clears the selection.
     */
    private fun downUpMore() {
        findViewById<RecyclerView>(R.id.rvDiamondList).layoutParams.height = if (findViewById<ImageView>(R.id.downUpIv).isSelected) {
            R.dimen.dp120.toDimenInt()
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (findViewById<ImageView>(R.id.downUpIv).isSelected) {
            findViewById<TextView>(R.id.profit_more_tv)?.text = getString(R.string.Dynamic_Expand)
        } else {
            findViewById<TextView>(R.id.profit_more_tv)?.text = getString(R.string.Dynamic_Unexpand)
        }
        findViewById<ImageView>(R.id.downUpIv).isSelected = !findViewById<ImageView>(R.id.downUpIv).isSelected
    }
    private fun showBottomDialog() {
        // Without a password, a confirm dialog offers Cancel or Go Setting; with one, the cash
        // screen opens directly.
        if (!isSetPassword) {
            dialog = DialogUtil.createIosDialog(this,
                getString(R.string.Wallet_SetPassword),
                getString(R.string.Wallet_SetPassword),
                getString(R.string.Common_Cancel),
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // dialog is assigned before show is called, so it is non-null by the time
                        // either button can be tapped.
                        dialog!!.dismiss()
                    }
                },
                getString(R.string.Dynamic_GoSetting),
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The password flow starts first, then this dialog closes; the password
                        // prompts are separate dialogs.
                        setPassword()
                        dialog!!.dismiss()
                    }
                }, true, true, R.color.color_00bbff, R.color.color_00bbff
            )
            dialog?.show()
        } else {
            goTakeCash()
        }
    }


    /**
     * Asks for the password twice. A mismatch shows a toast and restarts from the first prompt,
     * and a blank entry at either step ends the flow silently. A match sends rxSetPassword; on
     * success the flag is set and the cash screen opens.
     */
    internal fun setPassword(){
        var str = getString(R.string.Wd_SetPassword)
        // oldPassword is the first entry and newPassword the confirmation; both prompts use the
        // same title.
        showSetPasswordDialog(str, false, { oldPassword ->
            if (oldPassword.isNotBlank()){
                val setPassword = getString(R.string.Wd_SetPassword)
                showSetPasswordDialog(setPassword, false, { newPassword ->
                    if (newPassword.isNotBlank()){
                        if (oldPassword != newPassword){
                            showCustomToast(getString(R.string.Wd_PasswordDifferent))
                            setPassword()
                        }else{
                            PostRequest.getPostRequest().rxSetPassword(newPassword)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : NetResult<String>(this@MyProfitActivity) {
                                        override fun onSuccess(result: String) {
                                            this@MyProfitActivity.isSetPassword = true
                                            goTakeCash()
                                        }
                                    })
                        }
                    }
                })
            }
        })
    }

    internal fun goTakeCash() {
        val intent = Intent(this, CashActivity::class.java).apply {
            // Every caller shown reaches here only after coinBean was loaded or checked. The three
            // values go to CashActivity under these exact keys.
            putExtra("diamonds", coinBean!!.diamond)
            putExtra("money", coinBean!!.money)
            putExtra("min_drawmoney", coinBean!!.min_drawmoney)
        }
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and results other than OK, are passed to the superclass only and
        // cause nothing here.
        if (resultCode == Activity.RESULT_OK && requestCode == CERTIFICATION_REQUEST_CODE) {
            showBottomDialog()
        }
    }
}
