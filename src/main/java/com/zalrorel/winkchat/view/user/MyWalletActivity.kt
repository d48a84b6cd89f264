/*
 * Runs a wallet screen that shows the user's coin balance and coupon count, a grid of coin
 * packages and an optional custom-amount entry. initView reads the page id from the intent and
 * loads packages: on the "google" channel it asks GoogleCoinManager, otherwise it uses the
 * config's android_products through showCoinList. A tap on a package goes through BuyCoinAdapter
 * to PayUtil.selectPay, whose success callback posts ChargeSuccessEvent and refetches the balance.
 * A config update flag seen in onResume, or a custom notification containing "page.reload",
 * refetches config and rebuilds the list. Builder makes the launch intent carrying the page key.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ChargeSuccessEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Config.result.AndroidProductsBean
import com.zalrorel.winkchat.model.beans.Config.result.PromotionBean
import com.zalrorel.winkchat.model.beans.MyCoinBean
import com.zalrorel.winkchat.model.beans.getConfigFromNet
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.addOnKeyBoardShowListener
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toListSize
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.google.GoogleCoinManager
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.LeanTextView
import com.zalrorel.winkchat.view.iwidget.LineTextView
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** Intent extra of the page the wallet opens on, written by [MyWalletActivity.Builder]. */
private const val default_page_key = "default_page_key"

class MyWalletActivity : BaseActivity() {
    override fun isUseDefaultTheme(): Boolean = false
    override fun getLayoutId(): Int = R.layout.activity_buy_coin
    /**
     * Page id read in initView and passed to PayUtil.selectPay and BuyCoinAdapter; the adapter
     * picks its analytics events by it (6, 32 and 23).
     */
    private var mId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.onCreate(savedInstanceState)
        initTitle()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared right after the reload is launched, so later resumes do not refetch
        // until something sets it again.
        if(YxUtil.getInstance().isConfigUpdate){
            // Config is fetched before showCoinList so the list is built from fresh data;
            // showCoinList returns without touching the list if the config still has no
            // android_products.
            main {
                getConfigFromNet()
                showCoinList()
            }
            YxUtil.getInstance().isConfigUpdate=false
        }
    }

    private fun initView() {
        // Falls back to 6 when the intent carries no extra.
        mId=intent.getIntExtra(default_page_key,6)
        findViewById<TextView>(R.id.tvCoin).text = UserManager.getInstance().getUserInfo()?.coin
        findViewById<TextView>(R.id.tv_my_coupon).text="${toText(R.string.RedPacket_MyCoupons)}(${UserManager.getInstance().getUserInfo()?.couponNum})"

        findViewById<LinearLayout>(R.id.see).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                startActivity(Intent(this@MyWalletActivity,MyCouponActivity::class.java))
            }
        })
        findViewById<TextView>(R.id.tvChargeRule).text = getString(R.string.Charge_Rule0) + "\n" + getString(R.string.Charge_Rule1) + "\n" + getString(R.string.Charge_Rule2) + "\n" + getString(R.string.Charge_Rule3) + "\n" + getString(R.string.Charge_Rule4)

        // The custom-amount row is shown only when the config flag is exactly true; a missing
        // config or result hides it.
        findViewById<LinearLayout>(R.id.llOtherMoney).show = Config.getConfig()?.result?.enable_custom_pay==true
        findViewById<LinearLayout>(R.id.llOtherMoney).setBackgroundEx("#F7F7F7-4")
        //点击唤起键盘
        findViewById<LinearLayout>(R.id.llOtherMoney).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                KeyBoardUtil.showKeyboard(findViewById<EditText>(R.id.etOtherMoney))
            }
        })
        findViewById<EditText>(R.id.etOtherMoney).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Coins are 100 per unit of money, so "5" shows 500; an empty or non-numeric entry
                // gives 0 and clears the label.
                val num = ((s?.toString()?.toIntOrNull() ?: 0) * 100)
                findViewById<TextView>(R.id.tvOtherCoin).text = if (num == 0) "" else "$num"
            }
        })
        // Validates the typed amount: 0 or less gets a toast, 1 to 29 gets a dialog, and 30 or
        // more pays. For "30" the product id is "cn.winkchat.custompay30", the coin string "3000"
        // and the price "30".
        findViewById<EditText>(R.id.etOtherMoney).enter(2) {
            val money = it.toIntOrNull() ?: 0
            if (money <= 0) {
                showToast(getString(R.string.Wallet_InputCorrectNumMoney))
            } else if (money < 30) {
                DialogUtil.showActionDialog(this, getString(R.string.Wallet_CustomMoneyNumNotLessThan30), getString(R.string.Common_SureTitle))
            } else {
                KeyBoardUtil.HideKeyboard(findViewById<EditText>(R.id.etOtherMoney))
                actionEvent("click_gold_pay", "对象所在页面" - "我的钱包")
                PayUtil.selectPay(
                    this, "cn.winkchat.custompay" + money, "${money}00", money.toString(), true,
                    mId
                ) {
                    // On success the balance is refetched; the label always takes the result, but
                    // the cached user info is changed only when it is non-empty.
                    RxBus2.getInstance().post(ChargeSuccessEvent())
                    main {
                        val coinS = iPost.getCoin().checkAndGet() as String
                        findViewById<TextView>(R.id.tvCoin).text = coinS
                        if (coinS.isNotEmpty()) UserManager.getInstance().getUserInfo()?.coin = coinS
                    }
                    findViewById<SVGAImageView>(R.id.svgaIv)?.showSvga("chongzhi2")
                }
            }

        }

        // The Google package list is fetched asynchronously behind a loading indicator. Each
        // item's selection is reset and only items of type "coin" are kept. A null result leaves
        // the grid unfilled.
        if ("google" == UpdateUtil.getChannel()) {
            showLoading()
            GoogleCoinManager.getCoinList {
                dismissLoading()
                if (it != null) {
                    val coinList = ArrayList<AndroidProductsBean>()
                    for (i in it) {
                        i.isSelect=false
                        if(i.type=="coin")coinList.add(i)
                    }
                    val activity = this@MyWalletActivity.activity
                    if (activity != null) {
                        // This adapter gets no promotions, so getPromotionOfId returns null for
                        // every item and no promotion name or discount is shown.
                        findViewById<RecyclerView>(com.zalrorel.winkchat.R.id.rv).setOrientationAdapter(BuyCoinAdapter(coinList, activity.baseActivity,mId) {
                            findViewById<SVGAImageView>(R.id.svgaIv)?.showSvga("chongzhi2")
                        },3)
                    }
                }
            }
        }else{
            // Without a cached config it is fetched before the list is built; otherwise the cached
            // one is used directly.
            if(Config.getConfig()==null){
                main {
                    getConfigFromNet()
                    showCoinList()
                }
            }else{
                showCoinList()
            }

        }
        // Refreshes the cached coin and coupon values from the server and rewrites the coupon
        // label; the balance label here keeps the value set at the start of initView.
        main {
            val newCoin = iPost.getMyMoneyInfo().checkAndGet() as MyCoinBean
            UserManager.getInstance().getUserInfo()?.coin = newCoin.coin.toString()
            UserManager.getInstance().getUserInfo()?.couponNum = newCoin.bonus_num
            findViewById<TextView>(R.id.tv_my_coupon).text = "${toText(R.string.RedPacket_MyCoupons)}(${newCoin.bonus_num})"
        }
        // Updates the balance label whenever a CoinBean is posted on the bus. The subscription is
        // passed to add so the activity holds it. Failures while handling a value are reported to
        // Bugly through onError instead of being thrown.
        RxBus2.getInstance().toObservable(CoinBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }
                override fun onNext(t: Any) {
                    try {
                        val coinBean = t as CoinBean
                        val v=findViewById<TextView>(R.id.tvCoin)
                        v?.text = coinBean.coin.toString()
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }
                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }
                override fun onComplete() {}
            })

        // Keyboard visibility drives the custom-amount row through etFocusChange.
        addOnKeyBoardShowListener(this){ hasFocus, keyBoardHeight ->
            etFocusChange(hasFocus)
        }

    }

    /**
     * The right icon opens GetCoinDetailActivity with key_type 1, and repeated taps within 500 ms
     * are ignored.
     */
    private fun initTitle() {
        findViewById<TextView>(com.zalrorel.winkchat.R.id.tvTitle).text=getString(R.string.Info_MyWallet)

        findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivBack).setOnClickListener{finish()}
        findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivRight).setImageResource(R.mipmap.icon_mingxi)
        findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivRight).visibility=View.VISIBLE
        findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivRight).setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                startActivity(android.content.Intent(this@MyWalletActivity,GetCoinDetailActivity::class.java).putExtra("key_type",1))
            }

        })

    }

    /**
     * Switches the custom-amount row between idle and entry states. The typed text is cleared on
     * every change, so an amount never carries over when the keyboard closes. While focused the
     * row gets a yellow border, and the hint names the minimum of 30.
     */
    private fun etFocusChange(hasFocus: Boolean) {
        findViewById<TextView>(R.id.tvOtherMoney).show = hasFocus
        findViewById<ImageView>(R.id.ivOtherMoney).show = hasFocus
        findViewById<ImageView>(R.id.ivOtherCoin).show = hasFocus
        findViewById<TextView>(R.id.tvOtherCoin).show = hasFocus
        findViewById<EditText>(R.id.etOtherMoney).setText("")
        findViewById<LinearLayout>(R.id.llOtherMoney).setBackgroundEx(if (hasFocus)  "3-#FCBE27-1.5-4-#F7F7F7"  else  "#F7F7F7-4")
        findViewById<EditText>(R.id.etOtherMoney).hint = getString(if (hasFocus) R.string.Wallet_InputIntegerNumMoneyAtLeast30 else R.string.Wallet_InputOtherMoney)
    }

    /**
     * The base handling runs first; only a notification whose content contains "page.reload"
     * refetches config and rebuilds the grid.
     */
    override fun showCustomNotification(message: CustomNotification) {
        super.showCustomNotification(message)
        val json = message.content
        if (json != null && json.contains("page.reload")) {
                main {
                    getConfigFromNet()
                    showCoinList()
                }
        }
    }

    /**
     * Builds the grid from the cached config's products of type "coin" and attaches the config
     * promotions so items can show badges. The success callback plays the "chongzhi2" animation
     * and refreshes the coupon count; the balance itself is refreshed inside the adapter.
     */
    private fun showCoinList() {
        val androidProducts = Config.getConfig()?.result?.android_products ?: return
        val coinList=ArrayList<AndroidProductsBean>()
        androidProducts.forEach {
            if(it.type=="coin")coinList.add(it)
        }
        val adapter =  BuyCoinAdapter(coinList, this,mId) {
            findViewById<SVGAImageView>(R.id.svgaIv)?.showSvga("chongzhi2")
            main {
                val newCoin = iPost.getMyMoneyInfo().checkAndGet() as MyCoinBean
                UserManager.getInstance().getUserInfo()?.coin = newCoin.coin.toString()
                UserManager.getInstance().getUserInfo()?.couponNum = newCoin.bonus_num
                findViewById<TextView>(R.id.tv_my_coupon).text =
                    "${toText(R.string.RedPacket_MyCoupons)}(${newCoin.bonus_num})"
            }
        }
        adapter.promotions=Config.getConfig()?.result?.promotions
        findViewById<RecyclerView>(R.id.rv).setOrientationAdapter(adapter,3)
    }


    /**
     * Binds each product into buycoin_item. A tap marks it alone as selected and starts
     * PayUtil.selectPay with its promotion details. okListener lets the screen react after a
     * successful payment.
     */
    class BuyCoinAdapter(list: List<Config.result.AndroidProductsBean>,val activity: BaseActivity,val mId:Int,val okListener:(() -> Unit)?=null): BaseAdapterOneType<Config.result.AndroidProductsBean>(list, R.layout.buycoin_item) {
        var promotions:List<PromotionBean>?=null

        override fun setData(v: ViewFind, b: Config.result.AndroidProductsBean, i: Int, h: BaseLtViewHolder) {
            // The bound ViewFind is cast to Fragment and its views are reached through
            // requireView; a ViewFind of another type makes the cast throw.
            val fragment = v as Fragment
            fragment.requireView().findViewById<TextView>(R.id.tv1).text = b.coin
            // The price gets a "¥" prefix on every channel except "google", where it is shown
            // bare.
            fragment.requireView().findViewById<TextView>(R.id.tv2).text = "${if ("google"==UpdateUtil.getChannel()) "" else "¥"}${b.price.toString()}"
            // The struck-through old price and the badge appear only when old_price parses to a
            // positive number; null, "0" or non-numeric text takes the else branch and hides them.
            if (b.old_price != null && (b.old_price.toFloatOrNull() ?: 0f) > 0) {
                fragment.requireView()
                    .findViewById<LineTextView>(R.id.tv3).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<LineTextView>(R.id.tv3).text =
                    "${if ("google"==UpdateUtil.getChannel()) "" else "¥"}${b.old_price.toString()}"
                fragment.requireView().findViewById<LineTextView>(R.id.tv3).setShowLine(true)
                fragment.requireView().findViewById<ImageView>(R.id.iv_jiaobiao).visibility = View.VISIBLE
                //获取活动中的名称
                val promotionBean=getPromotionOfId(b.promotion_id)
                fragment.requireView().findViewById<LeanTextView>(R.id.tv_jiaobiao).run {
                    visibility = View.VISIBLE
                    text = promotionBean?.name
                    setmDegrees(-45)
                }
                // The discount is shown as the share actually paid. With a discount of 20, English
                // shows "80%" and other languages show 80 / 10.0, which is "8.0", each followed by
                // the Pay_Cost text.
                val promotion=promotionBean?.discount?.toInt()?:0
                if(promotion>0)
                {
                    fragment.requireView().findViewById<TextView>(R.id.tv_zhekou).run {
                        visibility = View.VISIBLE
                        if(LanguageManager.isEnglish())text = "${100-promotion}%${toText(R.string.Pay_Cost)}"
                        else text = "${(100-promotion)/10.0}${toText(R.string.Pay_Cost)}"
                    }
                }

            } else {
                fragment.requireView()
                    .findViewById<LineTextView>(R.id.tv3).visibility =
                    View.GONE
                fragment.requireView().findViewById<ImageView>(R.id.iv_jiaobiao).visibility =
                    View.GONE
                fragment.requireView().findViewById<TextView>(R.id.tv_zhekou).visibility = View.GONE
                fragment.requireView().findViewById<LeanTextView>(R.id.tv_jiaobiao).visibility =
                    View.GONE

            }

            // A selected item gets the highlighted background, and all other items get the plain
            // one.
            fragment.requireView().findViewById<RelativeLayout>(R.id.ll)
                .setBackground(
                    fragment.requireView().findViewById<RelativeLayout>(R.id.ll)
                        .getResources().getDrawable(
                            if (b.isSelect)
                        R.drawable.buycoin_item_background_select
                        else R.drawable.buycoin_item_background
                        )
                )
            // The callback receives the tapped position. Every item is deselected before the
            // tapped one is selected, and the whole list is redrawn so exactly one item stays
            // highlighted.
            setViewClick(h) { i ->
                for (index in 0.toListSize(list)) {
                    list!![index].isSelect = false
                }
                val bean = list!![i]
                bean.isSelect = true
                notifyDataSetChanged()
                val promotionBean=getPromotionOfId(bean.promotion_id)

                activity?.actionEvent( "click_gold_pay", "对象所在页面" - "我的钱包")
               // Page 6 and page 32 each log their own package-choice event; other pages log none
               // here.
               if( mId==6)
                {
                    activity?.justFirebaseEvent("Mywallet_click_coinpackage ")
                }
               else if(mId==32)
               {
                    activity?.justFirebaseEvent("Room_Choose_coinpackage ")
                }


                // Promotion name and old price default to "", and start and end times to 0, when
                // the item has no matching promotion. The coupon count uses !!, which throws if no
                // user info is cached.
                PayUtil.selectPay(
                    activity, bean.id,bean.coin, bean.price, true,
                    mId,
                    promotionBean?.name?:"",
                    bean.old_price?:"",
                    UserManager.getInstance().getUserInfo()!!.couponNum,
                    promotionBean?.st?:0,
                    promotionBean?.et?:0,
                    bean.old_coin,
                ) {
                    // After a successful payment: okListener runs, a page-specific success event
                    // is logged, ChargeSuccessEvent is posted, and the cached coin value is
                    // refetched, kept only when non-empty.
                    okListener?.invoke()
                    when (mId) {
                        6 -> {
                            activity?.justFirebaseEvent("Mywallet_click_confirmpayment_successful ")
                        }
                        32 -> {
                            activity?.justFirebaseEvent("Room_Click_Confirmpayment_successful ")
                        }
                        23->{
                            activity.actionEvent2("1v1_virtual_receive_pay_suc")
                        }
                    }


                    RxBus2.getInstance().post(ChargeSuccessEvent())
                    activity.main {
                        val coinS = iPost.getCoin().checkAndGet() as String
                        if (coinS.isNotEmpty()) UserManager.getInstance().getUserInfo()?.coin =
                            coinS
                    }
                }

                // Logged on every tap, outside the payment callback, so it does not depend on the
                // payment result.
                activity.actionEvent2("my_buy_gold")
            }

        }

        /** Marks the item at [pos] alone as selected (none for a position outside the list). */
        fun setSelectPos(pos: Int) {
            list.forEachIndexed { index, bean -> bean.isSelect = index == pos }
            notifyDataSetChanged()
        }

        /**
         * -1 matches no index, so every item ends up deselected.
         */
        fun clearSelectPos() = setSelectPos(-1)

        /**
         * Linear search by id that returns the first match. It returns null when promotions is
         * null or empty or nothing matches. A null id matches a promotion whose id is also null.
         */
        fun getPromotionOfId(id:String?):PromotionBean?{
            promotions?.let {
                if(it.size>0){
                    for(i in it){
                        if(i.id==id)return i
                    }
                }
            }
            return null
        }
    }

    /**
     * Only 0 and 1 are accepted as pages; any other value is ignored and the previous one kept.
     * build always writes the extra, so an unset Builder sends 0.
     */
    class Builder {
        private var defaultPage = 0
        fun setDefaultPage(defaultPage:Int):Builder{
            if(defaultPage == 0||defaultPage == 1){
                this.defaultPage = defaultPage
            }
            return this
        }
        fun build(context: Context): Intent {
            return Intent(context, MyWalletActivity::class.java).apply {
                putExtra(default_page_key,defaultPage)
            }
        }
    }

}
