/*
 * Shows a bottom-sheet dialog for buying VIP: it loads the VIP products, a banner of VIP benefits
 * and the user's current VIP status, and starts a payment through the chosen method. State lives
 * in fields of a singleton object, so it carries over from one dialog to the next, and show resets
 * only isOpened. When the dialog opens, initOtherView chooses payMode and wires the buttons,
 * initRv and flushView load the products and set bean, getGetVipList fills the banner, and
 * getVipInfo records a baseline expiry. Tapping the open button calls pay, whose success listener
 * calls getVipInfo again with the dialog; that call compares expiries, sets isOpened and
 * dismisses, and the dismiss listener reports isOpened to the caller.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Config.result.AndroidProductsBean
import com.zalrorel.winkchat.model.beans.VipBean
import com.zalrorel.winkchat.model.beans.VipDescBean
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.checkBrowser
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.readSP
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.writeSP
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setThePadding
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.google.GoogleCoinManager
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.DownMoveConstraintLayout
import com.zalrorel.winkchat.view.iwidget.RadiusCardView
import com.lt.ltviewsx.lt_listener.OnImageViewLoadUrlListener
import com.lt.ltviewsx.lt_listener.OnScrollListener
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.lt.ltviewsx.lt_scrollimageview.LtScrollImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic

object VIPDialog {
    /**
     * Payment method: -1 means none chosen, 1 Alipay, 2 WeChat, 3 Google. initOtherView and the
     * option clicks set it, and pay shows a toast and stops while it is below 0.
     */
    private var payMode = -1
    /**
     * Pixel margins worked out once when the object loads; VIPAdapter uses them for the outer
     * edges of the first and last rows.
     */
    val dp22 = R.dimen.dp22.toDimenInt()
    val dp10 = R.dimen.dp10.toDimenInt()
    /**
     * Product that pay charges for. Only flushView sets it, and only when there is more than one
     * product; pay returns without a message while it is null.
     */
    private var bean: AndroidProductsBean? = null

    // VIP expiry read when the dialog opens; a later expiry after paying means VIP was opened
    private var vipData = 0
    /**
     * Reset by each show, set only by a getVipInfo call made after payment, and passed to
     * openListener when the dialog is dismissed.
     */
    var isOpened = false

    @JvmStatic
    @JvmOverloads
    fun show(a: BaseActivity, id: Int, openListener: ((isOpened: Boolean) -> Unit)? = null): Dialog? {
        a.actionEvent("show_vip_window", "页面名称".minus("vip权益弹窗"))
        isOpened = false
        if (a.isFinishing) return null
        return DialogUtilKt.showDialog(a, DialogUtilKt.DialogPosition.BOTTOM_NOT_FLICKER, R.layout.dialog_vip) { view, dialog ->
            a.actionEvent2("my_vip")
            initOtherView(view, a, dialog, id)
            initRv(view, a)
            getGetVipList(view, a)
            getVipInfo(view, a)
            // A touch that reaches the inflated root and is not taken by a child closes the
            // dialog.
            view.setOnTouchListener { _, _ ->
                dialog.dismiss()
                true
            }
            // Runs however the dialog closes: by touch, by drag, or by dismissal after payment.
            // isOpened stays false unless a refresh after payment saw a later expiry.
            dialog.setOnDismissListener {
                openListener?.invoke(isOpened)
            }
        }
    }

    /**
     * Works in two modes chosen by dialog. With null (from show) it stores the baseline expiry.
     * With a dialog (from the payment listener) it compares the new expiry with that baseline: for
     * example, a baseline of 100 and a new value of 200 set isOpened to true. It then dismisses
     * the dialog. In both modes it updates the button text for VIP users, writes the flag to the
     * user info and posts VIPDialog on RxBus2.
     */
    private fun getVipInfo(v: View, a: BaseActivity, dialog: Dialog? = null) {
        PostRequest.getPostRequest().getVipInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<VipBean>(a) {
                override fun onSuccess(result: VipBean) {
                    if (result.isVip) {
                        v.findViewById<TextView>(R.id.tv_open)
                            .setText(a.getString(R.string.Vip_ContractPrivilege))
                    }
                    UserManager.getInstance()?.userInfo?.vip = result.isVip
                    RxBus2.getInstance().post(VIPDialog)
                    if (dialog == null) {
                        // A missing, non-numeric or out-of-Int-range expired_at counts as 0.
                        vipData = result.expired_at?.toIntOrNull() ?: 0
                    } else {
                        isOpened = (result.expired_at?.toIntOrNull() ?: 0) > vipData
                        dialog.dismiss()

                    }
                }
            })
    }

    /**
     * On the google channel the products arrive asynchronously from GoogleCoinManager, with a
     * loading indicator shown until then. Otherwise they are read at once from Config. In both
     * cases only products of type "vip" are kept.
     */
    private fun initRv(v: View, a: BaseActivity) {
        if (UpdateUtil.getChannel() == "google") {
            a.showLoading()
            GoogleCoinManager.getCoinList {
                dismissLoading()
                val androidProducts =
                    (it?.filter { it.type == "vip" } as ArrayList<AndroidProductsBean>?) ?: ArrayList()
                flushView(androidProducts, v)
            }
        } else {
            val androidProducts =
                Config.getConfig().result.android_products.filter { it.type == "vip" }.toMutableList()
            flushView(androidProducts, v)
        }


    }

    /**
     * With more than one product, it marks the first as selected, shows that product's desc under
     * the list and stores it in bean for pay. With one product or none, nothing is preselected and
     * bean keeps any value from an earlier dialog.
     */
    fun flushView(androidProducts: List<AndroidProductsBean>, view: View) {
        if (androidProducts.size > 1) {
            androidProducts.forEachIndexed { index, androidProductsBean ->
                androidProductsBean.isSelect = index == 0
            }
            view.findViewById<TextView>(R.id.tvBottomContent).text = androidProducts[0].desc
            bean = androidProducts[0]
        }
        view.findViewById<RecyclerView>(R.id.rc).setOrientationAdapter(
            VIPAdapter(androidProducts) { position ->
                for (androidProductsBean in androidProducts) {
                    if (androidProductsBean.isSelect == true)
                        androidProductsBean.isSelect = false
                }
                view.findViewById<TextView>(R.id.tvBottomContent).text = (position + 1).toString()
            },
            marginBottom = 0
        )
    }

    /**
     * Binds one product per row, and setViewClick passes the tapped position to payListener.
     * Margins depend on position: with three rows the left margins are dp22, 0, 0 and the right
     * margins are dp10, dp10, dp22. A single row gets dp22 on both sides.
     */
    class VIPAdapter(list: List<AndroidProductsBean>, val payListener: (Int) -> Unit) :
        BaseAdapterOneType<AndroidProductsBean>(list, R.layout.item_vip_buy) {
        override fun setData(v: ViewFind, item: AndroidProductsBean, i: Int, h: BaseLtViewHolder) {
            val lp = v.view.layoutParams as ViewGroup.MarginLayoutParams
            lp.leftMargin = 0
            lp.rightMargin = dp10
            if (i == 0) {
                   lp.leftMargin = dp22
            }
            if (i == list.size-1) {
                   lp.rightMargin = dp22
            }
            val fragment = v as Fragment
            fragment.requireView().findViewById<TextView>(R.id.tv_day)
                .text = item.days + R.string.Time_Day2.toText()
            fragment.requireView().findViewById<TextView>(R.id.tv_money)
                .text = ((if (UpdateUtil.getChannel() == "google") "" else "\u00a5")+item.price)
            fragment.requireView().findViewById<TextView>(R.id.tv_money_old)
                .text = ((if (UpdateUtil.getChannel() != "google") "\u00a5" else "")+item.old_price)
            fragment.requireView().findViewById<TextView>(R.id.tv_money_old).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            // The old price row shows only when old_price is above 0, and null counts as 0. The
            // old days row follows the same rule with old_days.
            fragment.requireView().findViewById<TextView>(R.id.tv_money_old).show =
                (item.old_price?.toInt() ?: 0) > 0
            fragment.requireView().findViewById<TextView>(R.id.tv_day_old)
                .text = item.old_days.toString() + R.string.Time_Day2.toText()
            fragment.requireView().findViewById<TextView>(R.id.tv_day_old).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            fragment.requireView().findViewById<TextView>(R.id.tv_day_old).show =
                item.old_days > 0
            // The coins given are days times day_coin plus vip_coin_on_buy: for example, 30 days
            // times 10 plus 50 gives 350.
            fragment.requireView().findViewById<TextView>(R.id.tv_send)
                .text = R.string.Vip_GiveCoins.format(item.days.toInt() * item.day_coin + item.vip_coin_on_buy)

            // Both branches set every color and the selected state, because row views are reused
            // and would otherwise keep the last row's look.
            if (item.isSelect) {
                fragment.requireView().findViewById<LinearLayout>(R.id.ll).isSelected = true
                fragment.requireView().findViewById<TextView>(R.id.tv_day).setTextColor(Color.parseColor("#FFB629"))
                fragment.requireView().findViewById<TextView>(R.id.tv_money).setTextColor(Color.parseColor("#FFB629"))
                fragment.requireView().findViewById<TextView>(R.id.tv_send).setTextColor(Color.parseColor("#FFB629"))
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.ll).isSelected = false
                fragment.requireView().findViewById<TextView>(R.id.tv_day).setTextColor(Color.parseColor("#333333"))
                fragment.requireView().findViewById<TextView>(R.id.tv_money).setTextColor(Color.parseColor("#333333"))
                fragment.requireView().findViewById<TextView>(R.id.tv_send).setTextColor(Color.parseColor("#666666"))
            }

            // Clicking a row clears isSelect on every item in the list, then passes the position
            // to payListener.
            setViewClick(h) { position ->
                list.forEach {
                    if (it.isSelect == true) {
                        it.isSelect = false
                    }
                }
                payListener(position)
            }
        }

    }

    /**
     * Needs a chosen payMode and a non-null bean. It logs the entry point taken from i and builds
     * a PayUtil listener that calls getVipInfo with the dialog, so the expiry comparison and
     * dismissal run after payment. It then starts the Google, Alipay or WeChat flow according to
     * payMode.
     */
    fun pay(v: View, a: BaseActivity, dialog: Dialog?, i: Int) {

        if (payMode < 0) {
            R.string.Pay_SelectPay.showToast()
            return
        }
        if (bean == null) return
        a.actionEvent(
            "pay_VIP", "充值入口".minus(
                when (i) {
                    8 -> "VIP每日领金币"
                    30 -> "谁喜欢我"
                    96 -> "关注次数达到上限"
                    14 -> "卡片滑动次数达到上限"
                    15 -> "私密卡片"
                    25 -> "私密视频"
                    26 -> "私密照片"
                    85 -> "发布邀约"
                    84 -> "私密动态"
                    else -> "其他位置"
                }
            )
        )
        val listener = PayUtil.getListener(a) { getVipInfo(v, a, dialog) }
        // A payMode other than 1, 2 or 3 matches no branch, so nothing is started.
        when (payMode) {
            3 -> {
                a.showLoading()
                PayUtil.md(false, bean!!.price, "0", a,"谷歌支付")
                PayUtil.getGoogleInfo(i, bean!!.id, bean!!.price ?: "", activity = a, listener = listener)
            }
            1 -> {
                a.showLoading()
                PayUtil.md(false, bean!!.price, "0", a,"支付宝")
                PayUtil.getAliPayInfo(bean!!.id, i, listener = listener)
            }
            2 -> {
                // The WeChat client check runs before showLoading, so stopping here leaves no
                // loading indicator on screen.
                if (!a.checkBrowser("com.tencent.mm")) {
                    a.getString(R.string.Pay_InstallWechatClientTip).showToast()
                    return
                }
                a.showLoading()
                PayUtil.getWxPayInfo(bean!!.id, i, listener = listener)
                PayUtil.md(false, bean!!.price, "0", a,"微信")
            }
        }

    }

    /**
     * Attaches the dialog to the draggable root, styles the background and the rounded card
     * corners, and chooses the starting payMode. The google channel hides the Alipay and WeChat
     * options and fixes payMode at 3. Other channels hide the Google option and restore the last
     * choice from the "pay_mode" preference. All three click handlers are
     * OnPreventRepeatedClickListener instances built with 500.
     */
    private fun initOtherView(v: View, a: BaseActivity, dialog: Dialog?, i: Int) {
        v.findViewById<DownMoveConstraintLayout>(R.id.root).setDialog(dialog)
        v.findViewById<ImageView>(R.id.ivBackground).background =
            ShapeAndSelectUtil.createShape(a, "#ffffff-10,10,0,0")
        v.findViewById<RadiusCardView>(R.id.cv).setTopLeft(15.dp())
        v.findViewById<RadiusCardView>(R.id.cv).setTopRight(15.dp())
        if (UpdateUtil.getChannel() == "google") {
            v.findViewById<LinearLayout>(R.id.aliPay).visibility = View.GONE
            v.findViewById<LinearLayout>(R.id.WxPay).visibility = View.GONE
            v.findViewById<View>(R.id.line).show = false
            v.findViewById<ImageView>(R.id.iv_google).setImageResource(R.mipmap.icon_select_pay)
            v.findViewById<LinearLayout>(R.id.googlePay).visibility = View.GONE
            payMode = 3
        } else {
            v.findViewById<LinearLayout>(R.id.googlePay).visibility = View.GONE
            // A stored true selects Alipay (1). A stored false, or no stored value, selects WeChat
            // (2).
            if (readSP(SPFileName.CONFIG, "pay_mode", false)) {
                v.findViewById<ImageView>(R.id.iv_ali)
                    .setImageResource(R.mipmap.icon_select_pay)
                payMode = 1
            } else {
                v.findViewById<ImageView>(R.id.iv_wx)
                    .setImageResource(R.mipmap.icon_select_pay)
                payMode = 2
            }

        }
        v.findViewById<LinearLayout>(R.id.aliPay).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v1: View?) {
                // A null clicked view is only reported; the handler then carries on, because it
                // works on the captured dialog view v rather than v1.
                if (v1 == null) {
                    uploadNullPointerException()
                }
                v.findViewById<ImageView>(R.id.iv_ali).setImageResource(R.mipmap.icon_select_pay)
                v.findViewById<ImageView>(R.id.iv_wx).setImageResource(R.mipmap.icon_unselect_pay)
                payMode = 1
                // Saves the choice, so the next dialog on a non-google channel starts with this
                // method selected.
                writeSP(SPFileName.CONFIG, "pay_mode" to true)
            }
        })
        v.findViewById<LinearLayout>(R.id.WxPay).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v1: View?) {
                if (v1 == null) {
                    uploadNullPointerException()
                }
                v.findViewById<ImageView>(R.id.iv_ali).setImageResource(R.mipmap.icon_unselect_pay)
                v.findViewById<ImageView>(R.id.iv_wx).setImageResource(R.mipmap.icon_select_pay)
                payMode = 2
                writeSP(SPFileName.CONFIG, "pay_mode" to false)
            }
        })
        // The open button calls pay with the dialog and entry code i, so that a successful payment
        // can close this dialog.
        v.findViewById<TextView>(R.id.tv_open).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v1: View?) {
                if (v1 == null) {
                    uploadNullPointerException()
                }
                pay(v, a, dialog, i)
            }
        })

    }

    /**
     * Loads the VIP benefit list into the banner, passing each item's icon big_url, 4000, 1000 and
     * the two indicator drawables. It then keeps the title and description in step with the page
     * shown.
     */
    private fun getGetVipList(v: View, a: BaseActivity) {
        PostRequest.getPostRequest().getVipList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<List<VipDescBean>>(a) {
                override fun onSuccess(result: List<VipDescBean>) {
                    v.findViewById<LtScrollImageView>(R.id.banner).init(result.map { it.icon.big_url }, 4000, 1000, R.drawable.banner_fouce, R.drawable.banner_normal, object : OnImageViewLoadUrlListener {
                        override fun onLoad(imageView: ImageView, url: String?) {
                            // FIT_CENTER is set first, and loadUrl is told to keep the scale type,
                            // so the image loader does not replace it.
                            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                            imageView.loadUrl(url, isKeepScaleType = true)
                        }
                    })
                    v.findViewById<LtScrollImageView>(R.id.banner).setOnScrollListener(object : OnScrollListener {
                        override fun onScroll(p: Int) {
                            // The page index wraps onto the list: with 3 items, page 4 shows item
                            // 1.
                            val bean = result.get(p % result.size)
                            v.findViewById<TextView>(R.id.tvTitle).text = bean.title
                            v.findViewById<TextView>(R.id.tvContent).text = bean.des
                        }
                    })
                    // Raises the banner's indicator row by giving it 25dp of bottom padding.
                    v.findViewById<LtScrollImageView>(R.id.banner).llIndicator.setThePadding(bottom = 25.dp().toInt())
                }
            })
    }
}
