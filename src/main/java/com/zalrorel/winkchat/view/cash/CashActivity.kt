/*
 * Runs a withdrawal screen that turns an entered diamond count into a CNY or USD amount and
 * submits a withdrawal to the first card the server returns. On start it reads the withdrawable
 * diamond count from the intent, then loads the rate info and the card list together; the rate
 * info, diamond count and chosen currency feed the two setMoneyClass overloads and
 * calculationMoney, which write the displayed amounts and trueMoney. A text watcher keeps the
 * entered count in range and recalculates on each change. Submitting needs rate info, a card and
 * the minimum count, then waits on two dialogs in order before posting the request.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CardBean
import com.zalrorel.winkchat.model.beans.DiamondsBean
import com.zalrorel.winkchat.model.beans.ExchangeRateInfoBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.marginEnd
import com.zalrorel.winkchat.utils.extend.marginStart
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.value
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.zalrorel.winkchat.view.user.WithdrawalRecordActivity
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.math.BigDecimal
import java.util.Locale
import kotlinx.android.synthetic.main.a_cash.*
import kotlinx.android.synthetic.main.dialog_content_circle.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 提现
 */
class CashActivity : BaseActivity() {

    /** 可提现的金钻数 */
    private var diamonds: Int = 0

    /**
     * First card from getCardWithNet; stays null until a card list with at least one entry
     * arrives, and submission toasts a prompt while it is null.
     */
    private var cardBean: CardBean? = null

    /** 金额种类 */
    private var moneyClass: MoneyClass =
        if (LanguageManager.isChinese()) MoneyClass.cny
        else MoneyClass.usd

    private var money = 0

    private var min_drawmoney: Int = 0

    /**
     * Rates and limits from the server; while null every rate reads as zero, the max defaults to
     * 1000000, and a submit click loads it first.
     */
    private var exchangeRateInfoBean: ExchangeRateInfoBean? = null

    /**
     * Unrounded product of entered diamonds and the current rate, set only by calculationMoney; it
     * is cut to two decimals only for display and for the request.
     */
    private var trueMoney = "0.0"

    override fun getLayoutId() = R.layout.a_cash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Of these extras, only diamonds feeds the displayed amounts and the "all" button.
        money = intent.getIntExtra("money", 0)
        diamonds = intent.getIntExtra("diamonds", 0)
        min_drawmoney = intent.getIntExtra("min_drawmoney", 0)

        tvTitle.text = toText(R.string.Diamond_Title)
        ivRight.setImageResource(R.mipmap.jl)

        tvDiamonds.text = diamonds.toString()
        setMoneyClass(moneyClass)

        // Opens the withdrawal record list.
        ivRight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                // A null view is only reported; the click still runs.
                if (view == null) uploadNullPointerException()
                startActivity(Intent(this@CashActivity, WithdrawalRecordActivity::class.java))
            }
        })
        // Offers CNY and USD in a bottom dialog; the chosen text goes through
        // setMoneyClass(String).
        iv2.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) uploadNullPointerException()
                DialogUtil.showBottomDialog3(this@CashActivity, R.layout.dialog_content_circle) { mView: View, dialog: Dialog ->
                    val margin = toDimenInt(R.dimen.dp11)
                    mView.marginStart = margin
                    mView.marginEnd = margin
                    mView.select_from_pic.text = "CNY"
                    mView.makephoto.text = "USD"
                    mView.cancel.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(view: View?) {
                            if (view == null) uploadNullPointerException()
                            dialog.dismiss()
                        }
                    })

                    // Both currency options share one listener; the clicked text is the currency name
                    val nextDo = object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(view: View?) {
                            // With a null view the USD option is used as the clicked view.
                            val v = view ?: run {
                                uploadNullPointerException()
                                mView.makephoto
                            }
                            setMoneyClass((v as TextView).text.toString())
                            dialog.dismiss()
                        }
                    }

                    mView.makephoto.setOnClickListener(nextDo)
                    mView.select_from_pic.setOnClickListener(nextDo)
                }
            }
        })
        // Opens the service rule page in the in-app browser with its title.
        tvServiceRuler.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) uploadNullPointerException()
                val activity = tvServiceRuler.activity
                activity.startActivity(Intent(activity, HtmlActivity::class.java)
                    .putExtra(HtmlActivity.def_title_key, getString(R.string.Diamond_ServiceRule))
                    .putExtra(HtmlActivity.open_url_key, "https://assets.chatapp.example/h5/faq/ServicesAgreement.html")
                    .apply {
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }
                )
            }
        })
        // afterTextChanged keeps the field numeric and in range; each setText here fires the
        // watcher again, so a correction ends in the else branch with the fixed text.
        etDiamonds.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                when {
                    // A lone zero becomes 1, which then recalculates on the next pass.
                    p0?.toString() == "0" -> {
                        etDiamonds.setText("1")
                        etDiamonds.setSelection(1)
                    }
                    // Strips one leading zero per pass, e.g. "05" becomes "5" before any check.
                    p0?.toString()?.firstOrNull() == '0' -> {
                        etDiamonds.setText(p0.toString().substring(1))
                    }
                    else -> {
                        val max = exchangeRateInfoBean?.max_draw ?: 1000000
                        // Text that is not a valid Int parses as 0 and so is never clamped.
                        val value = p0?.toString()?.toIntOrNull() ?: 0
                        when {
                            // E.g. max_draw 5000 and input 6000: the text is set to "5000" and the
                            // next pass recalculates.
                            value > max -> {
                                etDiamonds.setText(max.toString())
                                etDiamonds.setSelection(etDiamonds.value.length)
                            }
                            true -> {
                                // The submit button is enabled only while the field has text; the
                                // smaller size suits the empty field.
                                tvCash.isEnabled = !p0.isNullOrEmpty()
                                etDiamonds.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (p0.isNullOrEmpty()) 14f else 32f)
                                calculationMoney()
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        tvAll.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) uploadNullPointerException()
                // Puts the full balance in the field; the watcher then clamps it to the max and
                // recalculates.
                val m = diamonds.toString()
                etDiamonds.setText(m)
                etDiamonds.setSelection(m.length)
            }
        })
        v2.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) uploadNullPointerException()
                // Lets the user add or pick a payout way, passing the server's bind text; on
                // return the card list is reloaded under a loading indicator.
                jumpForResult2(
                    Intent(this@CashActivity, SelectCashTypeActivity::class.java).apply {
                        putExtra("bindText", exchangeRateInfoBean?.bind_text)
                    },
                    false
                ) { _, _ ->
                    main {
                        showLoading()
                        getCardWithNet()
                        dismissLoading()
                    }
                }
            }
        })
        tvCash.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) uploadNullPointerException()
                // Checks run in order: rate info, card, minimum; only when all pass does the
                // withdrawal start.
                when {
                    // With no rate info yet, it loads the info and, once loaded, clicks again so
                    // the checks below run against the loaded limits.
                    exchangeRateInfoBean == null -> {
                        showLoading()
                        main {
                            getDrawInfoJob().await()
                            dismissLoading()
                            if (exchangeRateInfoBean != null) tvCash.performClick()
                        }
                    }
                    cardBean == null -> R.string.Diamond_PleaseAddWay.showToast()
                    (exchangeRateInfoBean?.min_draw ?: 0) > (etDiamonds.value.toIntOrNull() ?: -1) -> {
                        R.string.Diamond_MinCount.format(exchangeRateInfoBean?.min_draw ?: 0).showToast()
                    }
                    else -> {
                        // The confirm dialog is awaited first, then the card dialog; the request
                        // is posted only after both resume, and success is shown only after
                        // checkAndGet returns.
                        main {
                            showDialog1()
                            showDialog2()
                            // Sends the lowercase currency name and trueMoney cut to two decimals,
                            // e.g. "12.3456" is sent as "12.34", along with the raw diamond text.
                            iPost.withdraw(cardBean?.card_no, "card", moneyClass.name, trueMoney.getTwoPointString(), etDiamonds.value).checkAndGet()
                            R.string.Diamond_WithDSuccess.showToast()
                            finish()
                        }
                    }
                }
            }
        })
        // Applies balance updates posted on the bus, on the main thread, and refreshes the top
        // amount.
        RxBus2.getInstance().toObservable(DiamondsBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DiamondsBean> {
                override fun onSubscribe(d: Disposable) {
                    // The subscription is handed to the base activity's add.
                    add(d)
                }

                override fun onNext(t: DiamondsBean) {
                    try {
                        diamonds = t.diamonds
                        tvDiamonds.text = diamonds.toString()
                        setMoneyClass(moneyClass)
                    } catch (ex: Throwable) {
                        // A failure while applying an update is only reported, through onError,
                        // and does not end the subscription.
                        onError(ex)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {
                }
            })

        // The rate job is started before the card request so both loads overlap; loading is
        // dismissed after both finish.
        main {
            showLoading()
            val drawInfoJob = getDrawInfoJob()
            getCardWithNet()
            drawInfoJob.await()
            dismissLoading()
        }
    }

    /**
     * Suspends until the card dialog reports OK through its callback.
     */
    suspend fun showDialog2() {
        DialogUtilKt.awaitDialog { ok -> CashCardDialogBinder(ok) }
    }

    /**
     * Suspends until the confirm dialog reports OK through its callback.
     */
    suspend fun showDialog1() {
        DialogUtilKt.awaitDialog { ok -> CashConfirmDialogBinder(this, ok) }
    }

    /**
     * Starts the rate info load on the main dispatcher and returns its Deferred; on a null result
     * nothing changes.
     */
    fun CoroutineScope.getDrawInfoJob() = async(Dispatchers.Main.immediate) {
        iPost.drawInfo.getOrNull(null, false)?.let {
            exchangeRateInfoBean = it
            if (!it.tax_text.isNullOrEmpty()) {
                // Tax text and note replace the layout defaults only when non-empty; the note view
                // is shown only then.
                tvRuler.text = it.tax_text
            }
            if (!it.note.isNullOrEmpty()) {
                tvRuler2.show = true
                tvRuler2.text = it.note
            }
            // Reapplies the current currency so both amounts use the newly loaded rates.
            setMoneyClass(moneyClass)
        }
    }

    /**
     * Uses the first returned card; an empty list shows the select-way prompt, and a null result
     * leaves the current state.
     */
    suspend fun getCardWithNet() {
        iPost.rxGetCards().getOrNull(null, false)?.also { cards ->
            cards.firstOrNull()?.also { card ->
                cardBean = card
                ivCard.show = false
                ivRight2.show = true
                // Shows bank and last four digits of the card number, or the whole number if it is
                // shorter.
                tvGetMode.text = "${card.bank}（${card.card_no.takeLast(4)}）"

            } ?: run {
                ivCard.show = true
                ivRight2.show = false
                tvGetMode.text = toText(R.string.Diamond_SelectWay)
            }
        }
    }

    /**
     * Maps option text to the enum after lowercasing, e.g. "USD" to usd; valueOf throws for any
     * other text. Nothing is redrawn if the currency is unchanged.
     */
    private fun setMoneyClass(_moneyClass: String) {
        val m = MoneyClass.valueOf(_moneyClass.toLowerCase(Locale.CHINA))
        if (moneyClass != m) {
            setMoneyClass(m)
        }
    }

    /**
     * Stores the currency, recalculates the bottom amount, then sets icon, label and top amount
     * for the whole balance.
     */
    private fun setMoneyClass(moneyClass: MoneyClass) {
        this.moneyClass = moneyClass
        calculationMoney()
        when (moneyClass) {
            MoneyClass.cny -> {
                ivMoneyClass.setImageResource(R.mipmap.cny)
                tvMoneyClass.text = toText(R.string.Diamond_CanPickTitle) + " (CNY)"
                if (diamonds == 0) {
                    tvMoneyTop.text = "0.00"
                } else {
                    // E.g. 1000 diamonds at cny_rate "0.0123" give 12.3000, shown as "12.30"; with
                    // no rate info the product is 0, shown as "0.00".
                    tvMoneyTop.text = BigDecimal(diamonds).multiply(BigDecimal(exchangeRateInfoBean?.cny_rate ?: "0")).toString().getTwoPointString()
                }
            }
            MoneyClass.usd -> {
                ivMoneyClass.setImageResource(R.mipmap.usd)
                tvMoneyClass.text = toText(R.string.Diamond_CanPickTitle) + " (USD)"
                if (diamonds == 0) {
                    tvMoneyTop.text = "0.00"
                } else {
                    tvMoneyTop.text = BigDecimal(diamonds).multiply(BigDecimal(exchangeRateInfoBean?.usd_rate ?: "0")).toString().getTwoPointString()
                }
            }
        }
    }

    private fun calculationMoney() {
        // An empty field counts as "0", which short-circuits to "0.00" without a multiplication.
        val diam = etDiamonds.value.takeIf { it.isNotEmpty() } ?: "0"
        when (moneyClass) {
            MoneyClass.cny -> {
                trueMoney = if (diam == "0") {
                    "0.00"
                } else {
                    BigDecimal(diam).multiply(BigDecimal(exchangeRateInfoBean?.cny_rate ?: "0")).toString()
                }
                tvMoneyBottom.text = "≈  CNY ${trueMoney.getTwoPointString()}"
            }
            MoneyClass.usd -> {
                trueMoney = if (diam == "0") {
                    "0.00"
                } else {
                    BigDecimal(diam).multiply(BigDecimal(exchangeRateInfoBean?.usd_rate ?: "0")).toString()
                }
                tvMoneyBottom.text = "≈  USD ${trueMoney.getTwoPointString()}"
            }
        }
    }

    /**
     * Formats a decimal string to exactly two decimals by truncating, not rounding: "" gives
     * "0.00", "12" gives "12.00", "1.5" gives "1.50", "1.239" gives "1.23".
     */
    fun String.getTwoPointString(): String {
        return when {
            isEmpty() -> "0.00"
            else -> {
                val index = indexOf('.')
                when {
                    index < 0 -> "${this}.00"
                    else -> when (length - index) {
                        2 -> "${this}0"
                        3 -> this
                        else -> {
                            substring(0, index + 3)
                        }
                    }
                }
            }
        }
    }

    /**
     * The lowercase names are sent to the server as the currency and shown uppercased in the
     * dialogs.
     */
    enum class MoneyClass { cny, usd }

    /**
     * Fills the card dialog for awaitDialog; ok resumes the waiting coroutine. cardBean is
     * non-null here because submission checks it before either dialog.
     */
    inner class CashCardDialogBinder(
        private val ok: (Unit) -> Unit
    ) : Function2<View, Dialog, Unit> {
        override fun invoke(mView: View, dialog: Dialog) {
            val cardBean = cardBean!!
            mView.findViewById<TextView>(R.id.tvDialogTitle_2).loadUrlNew(R.mipmap.top, false, "8,8,0,0")
            mView.findViewById<TextView>(R.id.tvDialogNick_2).text = cardBean.name
            mView.findViewById<TextView>(R.id.tvDialogId_2).text = cardBean.card_no
            mView.findViewById<TextView>(R.id.tvDialogCancel_2).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(view: View?) {
                    if (view == null) uploadNullPointerException()
                    dialog.dismiss()
                }
            })
            // The OK button is looked up on the dialog, not on the inflated view.
            dialog.findViewById<TextView>(R.id.tvDialogOk_2).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(view: View?) {
                    if (view == null) uploadNullPointerException()
                    ok(Unit)
                }
            })
        }

    }

    /**
     * Fills the confirm dialog with the user's name and number, the entered diamonds, and the
     * currency with the truncated amount.
     */
    inner class CashConfirmDialogBinder(
        private val activity: CashActivity,
        private val ok: (Unit) -> Unit
    ) : Function2<View, Dialog, Unit> {
        override fun invoke(mView: View, dialog: Dialog) {
            // 账户名称
            mView.findViewById<TextView>(R.id.tvDialogNick).text = UserManager.getInstance()?.userInfo?.name
            // ID
            mView.findViewById<TextView>(R.id.tvDialogId).text = UserManager.getInstance()?.userInfo?.no
            // 扣钻数
            mView.findViewById<TextView>(R.id.tvDialogDeduction).text = "${activity.etDiamonds.value} ${toText(R.string.Common_Diamond)}"
            // 提现金额
            val clazz = activity.moneyClass.name.toUpperCase(Locale.CHINA)
            // The placeholder is replaced as literal text rather than by formatting, e.g.
            // "CNY12.34".
            mView.findViewById<TextView>(R.id.tvDialogCashInfo).text = getString(R.string.Diamond_PickCountTip).replace("%s", clazz + activity.trueMoney.getTwoPointString())
            // 普通文本
            mView.findViewById<TextView>(R.id.tvDialogCashInfo2).text = toText(R.string.Diamond_PickTips)
            mView.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(view: View?) {
                    if (view == null) uploadNullPointerException()
                    dialog.dismiss()
                }
            })
            dialog.findViewById<TextView>(R.id.tvDialogOk).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(view: View?) {
                    if (view == null) uploadNullPointerException()
                    ok(Unit)
                }
            })
        }
    }

}
