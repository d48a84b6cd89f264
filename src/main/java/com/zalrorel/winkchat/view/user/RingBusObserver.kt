/*
 * Plays a profile's ring animation when a ring-change event arrives on the bus. Each event is cast
 * to ChangeRingBusBean, and its ringId is looked up in the config item map. Only items of type 1
 * with a non-empty video URL are loaded through SvgaCacheManager and played on iv_ring. The
 * subscription's Disposable is handed to the INetObserver to manage. Any exception inside onNext
 * is reported to Bugly instead of being thrown.
 */
package com.zalrorel.winkchat.view.user

import android.text.TextUtils

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cp.ChangeRingBusBean
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.INetObserver
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class RingBusObserver(private val observer: INetObserver,
                      private val activity: UserInfoActivity) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // An event of any other type throws ClassCastException here, which the catch below
            // reports.
            val changeRingBusBean = t as ChangeRingBusBean
            val goodsConfigBean = Config.getConfig().result?.itemMap?.get(changeRingBusBean.ringId)
            if (goodsConfigBean != null && goodsConfigBean.type == 1) {
                if (TextUtils.isEmpty(goodsConfigBean.video?.url)) return
                // The url is known to be non-empty after the check above.
                SvgaCacheManager.getVideo(goodsConfigBean.video?.url!!, object : SvgaCacheManager.onSvgaListener {
                    override fun onSuccess(entity: SVGAVideoEntity, index: Int) {
                        // Both calls use ?. so that a missing iv_ring view is skipped without an
                        // error.
                        activity.findViewById<SVGAImageView>(R.id.iv_ring)?.setVideoItem(entity)
                        activity.findViewById<SVGAImageView>(R.id.iv_ring)?.startAnimation()
                    }

                    override fun onFailed() {

                    }
                })
            }
        } catch (e: Throwable) {
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {

    }
}
