/*
 * Receives purchase updates from the billing client, logs the list and branches on each purchase's
 * state. Every branch is empty, so the log is the only effect.
 */
package com.zalrorel.winkchat.utils

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

object PurchasesUpdateLogger : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        LogUtil.e("lllttt", "PayUtil.checkGooglePayOrderState 604 : $purchases")
        // A null list skips the loop, and any state that no branch matches is ignored.
        purchases?.forEach {
            when (it.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    //谷歌服务器判断已支付
                }
                Purchase.PurchaseState.PENDING -> {
                    // 待处理
                }
                Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                    // 购买失败
                }
            }
        }
    }
}
