/*
 * Consumes every in-app purchase record that a purchase-history query returns, using the
 * BillingClient it was built with. ConsumeLogListener only logs the outcome of each consume.
 */
package com.zalrorel.winkchat.utils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener

class PurchaseHistoryConsumer(private val client: BillingClient) : PurchaseHistoryResponseListener {

    override fun onPurchaseHistoryResponse(
        billingResult: BillingResult, records: MutableList<PurchaseHistoryRecord>?
    ) {
        LogUtil.e("lllttt", "PayUtil.checkGooglePayOrderState 633 : $records")
        // A null record list ends handling, whatever the billing result's response code is.
        if (records == null) {
            return
        }

        records.forEach {
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(it.purchaseToken)
                .build()
            // Each consume runs asynchronously, and nothing here waits for it or retries a failed
            // one.
            client.consumeAsync(consumeParams, ConsumeLogListener)
        }
    }
}
