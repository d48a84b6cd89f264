/*
 * When invoked with a BillingClient, it starts an asynchronous purchase-history query, whose
 * records PurchaseHistoryConsumer consumes. It then reads the client's current purchases and
 * reports each unacknowledged one to the server through PostRequest.checkGooglePay.
 */
package com.zalrorel.winkchat.utils

import com.android.billingclient.api.BillingClient
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.nullSize

/**
 * 补单
 */
object PurchaseOrderChecker : (BillingClient) -> Unit {
    override fun invoke(client: BillingClient) {
        client.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, PurchaseHistoryConsumer(client))

        // This call returns at once, so it runs alongside the history query started above rather
        // than after it finishes.
        val skuDetailsParams = client.queryPurchases(BillingClient.SkuType.INAPP)

        LogUtil.e("lllttt", "PayUtil.checkGooglePayOrderState 625 : $skuDetailsParams")

        LogUtil.e(
            "lllttt",
            "PayUtil.checkGooglePayOrderState 625 : ${skuDetailsParams?.purchasesList}"
        )
        if (nullSize(skuDetailsParams?.purchasesList) != 0) {
            skuDetailsParams!!.purchasesList!!.forEach {
                if (!it.isAcknowledged) {
                    // Sends only the first SKU of each purchase, the order number cached under
                    // googleOrderNo, and a null callback.
                    PostRequest.checkGooglePay(
                        it.skus[0],
                        it.purchaseToken,
                        "", 6, "", "", CacheManager.get("googleOrderNo"),
                        null
                    )
                }
            }
        }
    }
}
