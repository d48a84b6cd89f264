/*
 * Connects to Google Play billing for one in-app product. Once connected, it looks up that
 * product's details and opens the purchase screen. On a failed setup or an empty lookup, it shows
 * a network error, hides the loading state and asks the server to cancel the pre-order. The
 * BillingClient comes through a Ref.ObjectRef, so each call uses whatever client the holder points
 * at when the call runs. A disconnect reconnects with this same listener, which repeats the whole
 * sequence.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

/**
 * id is the product queried as an INAPP sku. orderNo is the server pre-order, which is either
 * cached before the purchase screen opens or cancelled on failure.
 */
class GooglePayBillingListener(
    private val id: String,
    private val mBillingClient: Ref.ObjectRef<BillingClient>,
    private val orderNo: String,
    private val activity: Activity
) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                .setSkusList(listOf(id)).build()
            // nullSize treats a null list like an empty one, so both take the cancel branch. Only
            // the first returned SkuDetails is used to launch the flow.
            mBillingClient.element.querySkuDetailsAsync(params, SkuDetailsResponseListener { result, list ->
                e("PayUtil.onBillingSetupFinished 697 : 服务器连接回调:size=" + list?.size)
                if (list.nullSize() > 0) {
                    HandlerPool.post {
                        dismissLoading()
                        LogUtil.e("lllttt", "PayUtil.onBillingSetupFinished 493 : 服務器連接成功 {\"productId\":\"$id\",\"type\":\"inapp\"}")
                        e(list!![0].toString())
                        // The order number is cached under "googleOrderNo" before
                        // launchBillingFlow, so it is already stored by the time the purchase
                        // screen can report a result.
                        CacheManager.put("googleOrderNo", orderNo)
                        val billingParams =
                            BillingFlowParams.newBuilder().setSkuDetails(list!![0]).build()
                        mBillingClient.element.launchBillingFlow(activity, billingParams)
                    }
                } else {
                    showToast(R.string.Error_NetworkError)
                    dismissLoading()
                    // The cancel request runs on the io scheduler and delivers on the main thread.
                    // Its outcome is not acted on, since onSuccess is empty and the observer is
                    // NoNetObserver.
                    iPost.preOrderCancelWithGoogle(orderNo).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Any>(INetObserver.NoNetObserver.getInstance()) {
                            override fun onSuccess(result: Any?) {

                            }
                        })
                }
            })
        } else {
            showToast(R.string.Error_NetworkError)
            dismissLoading()
            iPost.preOrderCancelWithGoogle(orderNo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Any>(INetObserver.NoNetObserver.getInstance()) {
                    override fun onSuccess(result: Any?) {

                    }
                })
        }
    }

    override fun onBillingServiceDisconnected() {
        // Reusing this listener means a later successful setup queries the same id again and
        // launches the flow for the same orderNo.
        mBillingClient.element.startConnection(this)
        LogUtil.e("lllttt", "PayUtil.onBillingServiceDisconnected 513 : 服務器斷開了連接")
    }
}
