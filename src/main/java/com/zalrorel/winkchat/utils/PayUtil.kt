/*
 * Runs in-app payment through three channels: AliPay, WeChat and Google Play. selectPay shows a
 * bottom sheet for choosing how to pay. The order methods ask the backend for order data and pass
 * it to the WeChat SDK, to an AliPay task on a single background thread, or to a Google Play
 * BillingClient. checkOrder then asks the backend for the result. Order numbers, coupon id,
 * callback and Google purchase data are kept in this object's mutable fields, so a channel's
 * checkOrder must come after that channel's order call. Helper methods log analytics events for
 * the current purchase.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.zalrorel.winkchat.BuildConfig
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.GoogleOrderBean
import com.zalrorel.winkchat.model.beans.GooglePayBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.WxPayBean
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.showToast
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

object PayUtil {

    /**
     * Used by actionAliPay and checkGooglePayOrderState, so their tasks run one at a time in the
     * order they were submitted.
     */
    val singleThreadExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    /**
     * The payment-selection sheet now on screen. selectPay replaces it, and getGoogleInfo
     * dismisses it once the order reply arrives.
     */
    internal var dialog: Dialog? = null
    /**
     * The last callback handed to an order call. The WeChat branch of checkOrder falls back to it,
     * and wxError clears it.
     */
    internal var listener: PostRequest.onCallbackListener? = null
    internal var wxActivity: Activity? = null
    /**
     * Set by each selectPay call. cancelPayMd reads it to choose between the gold and vip event
     * names.
     */
    private var isCoin: Boolean = true
    /**
     * Created on first use with the application context and registered under the build's app id,
     * so every WeChat request goes through this one registered instance.
     */
    val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(Utils.getContext(), null).apply {
            registerApp(BuildConfig.WX_APP_ID)
        }
    }
    /**
     * The order number that checkOrder sends for AliPay and WeChat checks. actionWxPay sets it to
     * the prepay id.
     */
    internal var orderNo: String = ""
    internal var payPositionId = 0

    /**
     * @param money 支付金额
     */
    fun selectPay(
        activity: Activity,
        id: String,
        coin: String,
        money: String,
        isCoin: Boolean,
        payPositionId: Int,
        active: String = "",
        originalPrice: String = "",
        coupon_num: Int = 0,
        st: Int = 0,
        et: Int = 0,
        old_coin: Int = coin.toInt(),
        okListener: () -> Unit
    ) {
        // Any earlier sheet is closed first, so only one selection dialog is held. dismiss can
        // throw if its window is already gone, and that exception is ignored.
        if (dialog != null) {
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                // the dialog may already be detached from its window
            }
            dialog = null
        }
        // Per-purchase state is reset here, so a coupon or retry flag from an earlier attempt does
        // not carry into this one.
        this.isCoin = isCoin
        isRetry = false
        couponID = null
        // One callback instance is shared by the sheet's view setup and its dismiss listener.
        val listener = getListener(activity, okListener)
        dialog = DialogUtil.showBottomDialog(
            activity
            , R.layout.dialog_select_pay_by_money
            , SelectPayInitView(
                activity, originalPrice, coupon_num, active, isCoin, st, et, coin, old_coin, money
                , payPositionId, id, listener
            )
        )
        // Back presses and outside taps cannot close the sheet. When it does close,
        // PaySelectDismissListener runs with the same callback.
        dialog?.setCancelable(false)
        dialog?.setOnDismissListener(PaySelectDismissListener(listener, activity))
    }

    fun getListener(
        activity: Activity,
        okListener: () -> Unit
    ): PostRequest.onCallbackListener = PayUtilListener(activity, okListener)

    /**
     * couponID is cleared by selectPay and can be set from the Google order reply. Order requests
     * send it as 0 when it is null.
     */
    internal var useCoupon = false
    internal var couponID: Int? = null
    fun getAliPayInfo(
        id: String,
        payPositionId: Int,
        receiver_uid: String = "",
        message: String = "",
        listener: PostRequest.onCallbackListener
    ) {
        // Stored so that a later check made without its own callback can still reach one.
        this.listener = listener
        PostRequest.getOrderInfoByAliPay(
            id, payPositionId, useActive, (couponID ?: 0)
            , receiver_uid, message, listener
        )
    }

    internal fun actionAliPay(
        orderInfo: String,
        activity: Activity,
        listener: PostRequest.onCallbackListener
    ) {
        // Keeps the AliPay step off the main thread. The task waits in the queue behind any order
        // check that is already running.
        singleThreadExecutor.submit(AliPayTaskRunnable(activity, orderInfo, listener))
    }

    fun getWxPayInfo(
        id: String,
        payPositionId: Int,
        receiver_uid: String = "",
        message: String = "",
        listener: PostRequest.onCallbackListener
    ) {
        this.listener = listener

        PostRequest.getOrderInfoByWxPay(
            id, payPositionId, receiver_uid, message
            , (couponID ?: 0)
            , listener
        )

    }

    /**
     * Copies the backend's signed fields one-to-one into a PayReq and sends it. The prepayid also
     * becomes orderNo for the later WeChat check.
     */
    internal fun actionWxPay(bean: BaseBean<WxPayBean>, listener: PostRequest.onCallbackListener) {
        orderNo = bean.result.prepayid
        wxApi.sendReq(PayReq().apply {
            appId = bean.result.appid
            partnerId = bean.result.partnerid
            prepayId = bean.result.prepayid
            packageValue = bean.result.packageX
            nonceStr = bean.result.noncestr
            timeStamp = bean.result.timestamp
            sign = bean.result.sign
        })
        // Stored after sendReq. checkOrder(WX_PAY) uses it when it is given a null listener.
        this.listener = listener
    }

    /**
     * The merchant order number parsed from the Google order reply. It is passed as the last
     * argument of the Google check.
     */
    internal var googleOrderNo: String? = null
    internal var googleSussessListener: (() -> Unit)? = null

    fun getGoogleInfo(
        payPositionId: Int,
        id: String,
        price: String,
        receiver_uid: String = "",
        message: String = "",
        activity: Activity,
        listener: PostRequest.onCallbackListener
    ) {
        // Kept for the Google branch of checkOrder, which sends them along with the purchase
        // token.
        this.receiver_uid = receiver_uid
        this.message = message
        iPost.preOrderCreateWithGoogle(id, price)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<NetBean<GoogleOrderBean>> {
                override fun onSubscribe(d: Disposable) {
                }

                // The listener is called with empty values and the sheet is closed as soon as a
                // reply arrives, whether or not the reply is ok.
                override fun onNext(bean: NetBean<GoogleOrderBean>) {
                    listener.onResponse(null, "", null)
                    dialog?.dismiss()
                    if ((bean).ok) {
                        val info = bean.result
                        // The order payload arrives as a JSON string in ext.maxRegistered and is
                        // parsed with Gson. A coupon id from the server replaces couponID; for
                        // example, "12" becomes 12.
                        val googlePayBean = Utils.getGson().fromJson(info.ext.maxRegistered
                            , GooglePayBean::class.java
                        )
                        googleOrderNo = googlePayBean.out_trade_no
                        googlePayBean.coupon_id?.let {
                            couponID = it.toInt()
                        }
                        actionGooglePay(
                            payPositionId, id, activity, listener, googlePayBean, info.ordeNo
                        )
                    } else {
                        showToast((bean).description)
                    }
                }

                // A network or parsing failure logs a payment-failure event for the current
                // payPositionId and shows the generic network error text.
                override fun onError(e: Throwable) {
                    mdPayFailedEvent(activity)
                    Log.d("ttttt", "PayUtil.getGoogleInfo 474 : " + e)
                    showToast(
                        activity.getString(
                            when (e) {
                                else -> R.string.net_error
                            }
                        )
                    )
                }

                override fun onComplete() {
                }
            })
    }


    internal var id = ""
    internal var purchaseToken = ""
    internal var access_token = ""
    internal var receiver_uid = ""
    internal var message: String = ""

    internal fun actionGooglePay(
        payPositionId: Int,
        id: String,
        activity: Activity,
        listener: PostRequest.onCallbackListener,
        googlePayBean: GooglePayBean,
        orderNo: String
    ) {
        LogUtil.e("lllttt", "PayUtil.actionGooglePay 456 : " + id)
        // The Ref holder is needed because the purchase listener must reach the client, yet the
        // client only exists after the listener has been passed to the builder.
        val client = Ref.ObjectRef<BillingClient>()
        val build = BillingClient
            .newBuilder(activity)
            .setListener(GooglePurchaseUpdatedListener(client, id, googlePayBean, payPositionId
                , activity
                , listener, orderNo))
            .enablePendingPurchases()
            .build()
        // Filled right after build() and before startConnection, so the listener finds the client
        // set when billing callbacks arrive.
        client.element = build
        build.startConnection(GooglePayBillingListener(id, client, orderNo, activity))
    }

    @JvmStatic
    fun checkGooglePayOrderState(context: Context, client: BillingClient?) {
        if ("google" != UpdateUtil.getChannel()) return
        singleThreadExecutor.submit(Runnable {
            with(client ?: run {
                BillingClient
                    .newBuilder(context)
                    .setListener(PurchasesUpdateLogger)
                    .enablePendingPurchases()
                    .build()
                    .apply {
                        startConnection(object : BillingClientStateListener {
                            override fun onBillingServiceDisconnected() {
                                // Reconnects with this same listener, so after each disconnect,
                                // setup runs again and orders are checked again.
                                startConnection(this)
                            }

                            // Orders are checked whatever result code the setup reports.
                            override fun onBillingSetupFinished(billingResult: BillingResult) {
                                PurchaseOrderChecker(this@apply)
                            }
                        })
                    }
            }) {
                // A client that was passed in is checked straight away, without a new connection.
                PurchaseOrderChecker(this)
            }
        })
    }

    /**
     * Cleared by selectPay at the start of every purchase.
     */
    internal var isRetry = false

    @JvmStatic
    fun checkOrder(payType: PayType, activity: Activity, listener: PostRequest.onCallbackListener?) {
        when (payType) {
            PayType.ALI_PAY -> {
                activity.showLoading(activity.getString(R.string.Pay_Result8000))
                PostRequest.checkOrderByAliPay(orderNo, listener)
            }
            PayType.WX_PAY -> {
                this.wxActivity = activity
                activity.showLoading(activity.getString(R.string.Pay_Result8000))
                // The activity is kept in wxActivity. If no listener is passed, the one stored by
                // getWxPayInfo or actionWxPay is used.
                PostRequest.checkOrderByWxPay(orderNo, listener ?: this.listener)
            }
            PayType.GOOGLE_PAY -> {
                activity.showLoading(activity.getString(R.string.Pay_Result8000))
                // Unlike the WeChat branch, a null listener here overwrites the stored one.
                this.listener = listener
                PostRequest.checkGooglePay(id, purchaseToken, access_token
                    , payPositionId
                    , receiver_uid, message
                    , googleOrderNo, listener)
            }
        }
    }

    @JvmStatic
    fun wxError() {
        // After this, a WeChat check made without its own callback passes null.
        listener = null
    }

    enum class PayType {
        ALI_PAY, WX_PAY, GOOGLE_PAY
    }


    /**
     * Passed to the AliPay order request.
     */
    internal var useActive = true
    /**
     * Logs pay_gold with money and coin when isCoin is true, otherwise pay_vip with coin as the
     * second value. Both events also add the user name, the user id (blank when missing),
     * payChannel and the app channel, each under its own key.
     */
    fun md(isCoin: Boolean, money: String, coin: String, activity: Activity, payChannel: String) {
        if (isCoin) {
            activity.actionEvent2("pay_gold", minus("jiage", money), minus("jinbi", coin),
                minus("yonghuming", UserManager.getInstance().userInfo?.name ?: ""),
                minus("yonghuid", UserManager.getInstance().userId ?: ""),
                minus("chongzhifangshi", payChannel),
                minus("yingyongqudao", UpdateUtil.getChannel())
            )
        } else {
            activity.actionEvent2("pay_vip", minus("jiage", money), minus("vipshijian", coin),
                minus("yonghuming", UserManager.getInstance().userInfo?.name ?: ""),
                minus("yonghuid", UserManager.getInstance().userId ?: ""),
                minus("chongzhifangshi", payChannel),
                minus("yingyongqudao", UpdateUtil.getChannel()))
        }
    }


    internal fun mdPayFailedEvent(activity: Activity) {
        // Reads the object's payPositionId field, not a parameter. Only two position ids have
        // failure events; any other value logs nothing.
        when (payPositionId) {
            32 -> {
                activity.justFirebaseEvent("Room_Click_Confirmpayment_fail")
            }
            6 -> {
                activity.justFirebaseEvent("Mywallet_click_confirmpayment_fail")
            }
        }
    }


    @JvmStatic
    fun cancelPayMd(activity: Activity) {
        // The event name ends in gold or vip, based on isCoin from the last selectPay; for
        // example, cancle_pay_gold.
        activity.actionEvent2("cancle_pay_${if (isCoin) "gold" else "vip"}")
    }

}
