/*
 * Logs the result and purchase token of each Billing Library consume request, and takes no further
 * action.
 */
package com.zalrorel.winkchat.utils

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener

object ConsumeLogListener: ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        LogUtil.e("lllttt", "PayUtil.actionGooglePay 471 : $billingResult,,,,,$purchaseToken")
    }

}
