/*
 * Turns payment-server responses into user feedback and next steps for Alipay, WeChat Pay and
 * Google Pay purchases. An order-info response leads to PayUtil.actionAliPay or actionWxPay. A
 * check-order response settles the outcome, or schedules one delayed re-check while the buyer has
 * not yet paid. Shared state lives in PayUtil: setting listener to null marks the flow as ended,
 * isRetry limits that re-check to one, and wxActivity is finished once a WeChat check ends.
 * Success runs okListener; failures call PayUtil.mdPayFailedEvent.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.beans.WxPayBean
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.showToast
import java.net.URLDecoder
import org.json.JSONObject

/**
 * Registered as the PostRequest callback for payment requests; okListener runs only after a
 * confirmed successful payment.
 */
class PayUtilListener(private val activity: Activity, private val okListener: () -> Unit) : PostRequest.onCallbackListener {
    /**
     * dismissLoading runs before any branch, so a retry branch that calls showLoading puts the
     * indicator back up for the re-check wait.
     */
    override fun onResponse(type: ResponseType.type?, arg: String?, data: RCallback?) {
        dismissLoading()
        when (type) {
            //支付宝
            ResponseType.type.GET_ORDER_INFO_BY_ALI_PAY -> {
                val bean = data as BaseBean<*>?
                val result = bean?.result as String? ?: ""
                //接口给返回了完整的tradeNo，我们要把他转化一下，得到订单号
                var tradeNo = ""
                // Example: result
                // "app_id=1&biz_content=%7B%22out_trade_no%22%3A%22A1%22%7D&sign=x" splits into
                // three items. The one starting with biz_content= decodes to
                // {"out_trade_no":"A1"}, giving tradeNo "A1". If no item has that prefix, tradeNo
                // stays "". A missing out_trade_no key makes getString throw JSONException.
                for (item in result.split(Regex("&"))) {
                    if (item.indexOf("biz_content=") == 0) {
                        val jsonData = URLDecoder.decode(item.replace("biz_content=", ""), "UTF-8")
                        val json = JSONObject(jsonData)
                        tradeNo = json.getString("out_trade_no")
                        break
                    }
                }
                // Stored even when the description below reports a failure, and stored as "" when
                // no biz_content item was found.
                PayUtil.orderNo = tradeNo
                // Each known error description clears PayUtil.listener, which the check below
                // treats as the failure flag; other descriptions fall through unchanged.
                when (bean?.description) {
                    "BONUS_EXPIRED" -> {//红利大礼包优惠失败
                        R.string.Wallet_RechargeCouponHasExpired.showToast()
                        PayUtil.listener = null
                    }
                    "CUSTOMPAY_PRICE_INVALID" -> {//正数充值最低不请小于30
                        R.string.Wallet_CustomMoneyNumNotLessThan30.showToast()
                        PayUtil.listener = null
                    }
                    "CUSTOMPAY_PROUDCT_ID_INVALID" -> {//请输入正数(充值ID)
                        R.string.Wallet_InputGoodIdUnavailable.showToast()
                        PayUtil.listener = null
                    }
                }
                // A listener that was already null before this response also counts as failure
                // here.
                if (PayUtil.listener == null) {
                    PayUtil.mdPayFailedEvent(activity)
                    return
                }
                // PayUtil.listener is a mutable shared property, so Kotlin cannot smart-cast it
                // after the null check; the elvis fallback supplies a non-null listener.
                PayUtil.actionAliPay(result, activity, PayUtil.listener ?: this@PayUtilListener)
            }
            ResponseType.type.CHECK_ORDER_BY_ALI_PAY -> {
                val bean = data as BaseBean<*>?
                if (bean?.description == "ORDER_NOT_FOUND") {//订单信息有问题不需要轮询
                    activity.getString(R.string.Pay_Result4000).showToast()
                    PayUtil.listener = null
                    PayUtil.mdPayFailedEvent(activity)
                    return
                }
                // TRADE_SUCCESS and TRADE_FINISHED both count as paid: the listener is cleared
                // before okListener runs.
                when (bean?.result as String?) {
                    //查询返回该订单支付成功
                    "TRADE_SUCCESS" -> {
                        PayUtil.listener = null
                        activity.getString(R.string.Pay_Success).showToast()
                        okListener.invoke()
                    }
                    //交易结束
                    "TRADE_FINISHED" -> {
                        PayUtil.listener = null
                        activity.getString(R.string.Pay_Success).showToast()
                        okListener.invoke()
                    }
                    //交易未付款
                    "WAIT_BUYER_PAY" -> {
                        // The first WAIT_BUYER_PAY shows loading, schedules one re-check 4000 ms
                        // later and sets isRetry. A second WAIT_BUYER_PAY then fails the payment.
                        // This listener only ever sets isRetry to true.
                        if (PayUtil.isRetry) {
                            PayUtil.listener = null
                            activity.getString(R.string.Pay_Result4000).showToast()
                            PayUtil.mdPayFailedEvent(activity)
                        } else {
                            activity.showLoading(activity.getString(R.string.Pay_Result8000))
                            activity.post(4000) { PayUtil.checkOrder(PayUtil.PayType.ALI_PAY, activity, PayUtil.listener ?: this@PayUtilListener) }
                            PayUtil.isRetry = true
                        }
                    }
                    //交易关闭
                    "TRADE_CLOSED" -> {
                        PayUtil.listener = null
                        PayUtil.mdPayFailedEvent(activity)
                        activity.getString(R.string.Pay_ResultOhter).showToast()
                    }
                    else -> {
                        PayUtil.listener = null
                        PayUtil.mdPayFailedEvent(activity)
                        activity.getString(R.string.Pay_Result4000).showToast()
                    }
                }
            }
            //微信支付
            ResponseType.type.GET_ORDER_INFO_BY_WX_PAY -> {
                // Typed as WxPayBean so the bean can be handed to PayUtil.actionWxPay. The
                // unchecked cast is not verified at runtime.
                @Suppress("UNCHECKED_CAST")
                val bean = data as BaseBean<WxPayBean>?
                when (bean?.description) {
                    "GOODS_ID_WRONG" -> {//商品ID错误
                        activity.getString(R.string.Pay_Result4000).showToast()
                        PayUtil.listener = null
                    }
                    "BONUS_EXPIRED" -> {//红利大礼包优惠失败
                        R.string.Wallet_RechargeCouponHasExpired.showToast()
                        PayUtil.listener = null
                    }
                    "CUSTOMPAY_PRICE_INVALID" -> {//正数充值最低不请小于30
                        R.string.Wallet_CustomMoneyNumNotLessThan30.showToast()
                        PayUtil.listener = null
                    }
                    "UNIFIED_ORDER_FAILED" -> {
                        activity.getString(R.string.Pay_Result4000).showToast()
                        PayUtil.listener = null
                    }
                    "ORDER_ID_GEN_FAILED" -> {
                        activity.getString(R.string.Pay_Result4000).showToast()
                        PayUtil.listener = null
                    }
                    "CUSTOMPAY_PROUDCT_ID_INVALID" -> {//请输入正数(充值ID)
                        R.string.Wallet_InputGoodIdUnavailable.showToast()
                        PayUtil.listener = null
                    }
                }
                // Same failure flag as the Alipay branch: a listener cleared above, or one already
                // null, stops the flow.
                if (PayUtil.listener == null) {
                    PayUtil.mdPayFailedEvent(activity)
                    return
                }
                // Even with no error description, the WeChat order cannot start without a result
                // payload.
                if (bean == null || bean.result == null) {
                    activity.getString(R.string.Pay_Result4000).showToast()
                    PayUtil.listener = null
                    PayUtil.mdPayFailedEvent(activity)
                } else {
                    PayUtil.actionWxPay(bean, PayUtil.listener ?: this@PayUtilListener)
                }
            }
            ResponseType.type.CHECK_ORDER_BY_WX_PAY -> {
                val bean = data as BaseBean<*>?
                if (bean?.description == "ORDER_NOT_FOUND") {//订单信息有问题不需要轮询
                    // Every terminal WeChat check outcome finishes PayUtil.wxActivity and drops
                    // the reference to it.
                    PayUtil.wxActivity?.finish()
                    PayUtil.wxActivity = null
                    PayUtil.listener = null
                    PayUtil.mdPayFailedEvent(activity)
                    activity.getString(R.string.Pay_Result4000).showToast()
                    return
                }
                when (bean?.result as String?) {
                    "TRADE_SUCCESS" -> {
                        PayUtil.wxActivity?.finish()
                        PayUtil.wxActivity = null
                        PayUtil.listener = null
                        activity.getString(R.string.Pay_Success).showToast()
                        okListener.invoke()
                    }
                    "TRADE_FINISHED" -> {
                        PayUtil.wxActivity?.finish()
                        PayUtil.wxActivity = null
                        PayUtil.listener = null
                        activity.getString(R.string.Pay_Success).showToast()
                        okListener.invoke()
                    }
                    "WAIT_BUYER_PAY" -> {
                        // Same one-time retry gate as Alipay, but the delayed re-check is given
                        // this listener instead of PayUtil.listener.
                        if (PayUtil.isRetry) {
                            PayUtil.wxActivity?.finish()
                            PayUtil.wxActivity = null
                            PayUtil.listener = null
                            activity.getString(R.string.Pay_Result4000).showToast()
                        } else {
                            activity.showLoading(activity.getString(R.string.Pay_Result8000))
                            activity.post(4000) { PayUtil.checkOrder(PayUtil.PayType.WX_PAY, activity, this@PayUtilListener) }
                            PayUtil.isRetry = true
                        }
                    }
                    "TRADE_CLOSED" -> {
                        PayUtil.wxActivity?.finish()
                        PayUtil.wxActivity = null
                        PayUtil.listener = null
                        PayUtil.mdPayFailedEvent(activity)
                        // Unlike the Alipay branch, this toast is built from the resource id
                        // directly.
                        R.string.Pay_ResultOhter.showToast()
                    }
                    else -> {
                        PayUtil.wxActivity?.finish()
                        PayUtil.wxActivity = null
                        PayUtil.listener = null
                        PayUtil.mdPayFailedEvent(activity)
                        activity.getString(R.string.Pay_Result4000).showToast()
                    }
                }
            }
            //Google支付
            ResponseType.type.CHECK_GOOGLE_PAY -> {
                // The safe cast gives null for a missing or non-BaseBean response, which lands in
                // the failure branch. A non-Boolean result would still throw at the Boolean? cast.
                val baseBean = data as? BaseBean<*>
                // The listener is cleared before branching, so both outcomes end the flow.
                PayUtil.listener = null
                if (baseBean?.result as Boolean? == true) {
                    activity.getString(R.string.Pay_Success).showToast()
                    // googleSussessListener runs before okListener and is cleared afterwards on
                    // either outcome, so it fires at most once per check.
                    PayUtil.googleSussessListener?.invoke()
                    okListener.invoke()
                } else {
                    activity.getString(R.string.Pay_Result4000).showToast()
                    PayUtil.mdPayFailedEvent(activity)
                }
                PayUtil.googleSussessListener = null
            }
            else -> {
            }
        }
    }

    /**
     * PostRequest.onError handles the error first. mdPayFailedEvent is then reported for every
     * request type, including check requests that go on to retry.
     */
    override fun onError(type: ResponseType.type, throwable: Throwable?, arg: String) {
        PostRequest.onError(type, throwable)
        PayUtil.mdPayFailedEvent(activity)
        when (type) {
            // A failed order-info request cannot be retried here, so the flow ends by clearing the
            // listener.
            ResponseType.type.GET_ORDER_INFO_BY_ALI_PAY -> {
                R.string.Error_NetworkError.showToast()
                PayUtil.listener = null
            }
            // A failed status check is re-queried after 3000 ms with this listener. Nothing here
            // counts these retries, so each new error schedules another.
            ResponseType.type.CHECK_ORDER_BY_ALI_PAY -> {
                activity.getString(R.string.Pay_Result8000).showToast()
                //延迟重新查询
                activity.post(3000) { PayUtil.checkOrder(PayUtil.PayType.ALI_PAY, activity, this@PayUtilListener) }
            }
            // Same handling as a failed Alipay order-info request.
            ResponseType.type.GET_ORDER_INFO_BY_WX_PAY -> {
                R.string.Error_NetworkError.showToast()
                PayUtil.listener = null
            }
            // Same 3000 ms re-query as Alipay, using WX_PAY.
            ResponseType.type.CHECK_ORDER_BY_WX_PAY -> {
                activity.getString(R.string.Pay_Result8000).showToast()
                //延迟重新查询
                activity.post(3000) { PayUtil.checkOrder(PayUtil.PayType.WX_PAY, activity, this@PayUtilListener) }
            }
            // The Google re-check is scheduled through HandlerPool.postDelayed rather than
            // activity.post, with the same 3000 ms delay.
            ResponseType.type.CHECK_GOOGLE_PAY -> {
                activity.getString(R.string.Pay_Result8000).showToast()
                HandlerPool.postDelayed(3000) { PayUtil.checkOrder(PayUtil.PayType.GOOGLE_PAY, activity, this@PayUtilListener) }
            }
            else -> {
            }
        }
    }
}
