/*
 * Fetches the in-app products listed on Google Play, turns them into AndroidProductsBean entries
 * and caches them on this object, so later calls get the cached list without connecting again.
 * While the cache is empty, a call builds a billing client and starts connecting. When setup
 * succeeds, it queries SKU details for the configured or built-in ids, converts and sorts the
 * results, stores them and passes them to the listener. A failed setup shows a toast instead and
 * never calls the listener. A lost connection is retried through the shared reGetNum counter.
 */
package com.zalrorel.winkchat.utils.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.getInt
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toJson
import java.util.Locale

object GoogleCoinManager {

    /**
     * Stays null until a query returns at least one SKU, so getCoinList only goes to Play Billing
     * while this is null or empty.
     */
    private var list: ArrayList<Config.result.AndroidProductsBean>? = null

    /**
     * Lives on the object, so it is shared by all loads; it is reset to 0 each time a new load
     * starts.
     */
    private var reGetNum = 0

    /**
     * The listener runs at once from the cache, or later on a billing callback; on a non-OK setup
     * it is never called.
     */
    fun getCoinList(listener: (ArrayList<Config.result.AndroidProductsBean>?) -> Unit) {
        if (list.isNullOrEmpty()) {
            reGetNum = 0
            // Each uncached call builds a new client; its purchase-update listener ignores updates
            // because this client only queries product details.
            val mBillingClient = BillingClient
                .newBuilder(SampleApplicationLike.getApp())
                .setListener { _, _ -> }
                .enablePendingPurchases()
                .build()
            mBillingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    val responseCode = billingResult.responseCode
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        val param = SkuDetailsParams.newBuilder().apply {
                            setType(BillingClient.SkuType.INAPP)
                            val config = Config.getConfig()
                            // Product ids from the config, or the built-in ones when none are configured
                            val skuList = config?.result?.android_products?.map {
                                it.id
                            } ?: listOf(
                                "us.cue.pay1",
                                "us.cue.pay3",
                                "us.cue.pay5",
                                "us.cue.pay10",
                                "us.cue.pay15",
                                "us.cue.pay30",
                                "us.cue.pay40",
                                "us.cue.pay60",
                                "us.cue.pay95",
                                "us.cue.vip32",
                                "us.cue.vip90",
                                "us.cue.vip180",
                                "us.cue.vip366"
                            )
                            setSkusList(skuList)
                        }.build()
                        mBillingClient.querySkuDetailsAsync(param, object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(
                                billingResult: BillingResult,
                                SkuDetailsList: MutableList<SkuDetails>?
                            ) {
                                // The log line is wrapped so that a failure to serialize the list
                                // cannot stop the result from reaching the listener.
                                try {
                                    LogUtil.e("lllttt", "GoogleCoinManager.onBillingSetupFinished 58 : ${toJson(SkuDetailsList)}")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // A null or empty response reports null and leaves the cache
                                // unset, so the next call queries again.
                                if (SkuDetailsList.nullSize() == 0) {
                                    listener(null)
                                    return
                                }
                                list = ArrayList()
                                SkuDetailsList?.forEach {
                                    val code = Config.result.AndroidProductsBean()
                                    code.id = it.sku
                                    code.price = it.price
                                    // Any id containing "vip" in any case, e.g. "us.cue.vip90",
                                    // becomes a vip entry whose days come from getInt on the
                                    // description and whose day_coin is 100; "us.cue.pay10"
                                    // becomes a coin entry whose coin comes from the description.
                                    code.type = if (it.sku.lowercase(Locale.getDefault()).indexOf("vip") >= 0) {
                                        code.days = getInt(it.description).toString()
                                        code.day_coin = 100
                                        "vip"
                                    } else {
                                        code.coin = getInt(it.description).toString()
                                        "coin"
                                    }
                                    list?.add(code)
                                }
                                // Sorts in ascending order by the parsed coin count; a single
                                // entry is left as it is.
                                list?.let {
                                    if (it.size > 1) it.sortBy { code ->
                                        code.coin.toInt()
                                    }
                                }
                                listener(list)
                            }
                        })
                    } else {
                        // The listener is not called on this path, so callers rely on the toast
                        // and on the dismissed loading indicator.
                        showToast(R.string.Error_NetworkError)
                        dismissLoading()
                    }
                }

                // Reconnects up to three times before reporting no result
                override fun onBillingServiceDisconnected() {
                    if (reGetNum >= 3) {
                        listener(null)
                        return
                    }
                    // The same state listener is reused, so a reconnect that succeeds runs the
                    // normal query path.
                    reGetNum++
                    mBillingClient.startConnection(this)
                    LogUtil.e("lllttt", "PayUtil.onBillingServiceDisconnected 513 : 服務器斷開了連接")
                }
            })
        } else
            listener(list)
    }
}
