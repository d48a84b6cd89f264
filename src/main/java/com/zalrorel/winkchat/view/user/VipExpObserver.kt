/*
 * Applies VIPExpBean events from RxBus2 to VIPActivity: a changed level or VIP status triggers a
 * full getVipInfo reload, otherwise only the progress bar and remaining-experience text change.
 * Any exception, including a failed cast of another type, is caught and reported to Bugly through
 * onError, so it does not reach the stream.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPExpBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_vip_new2.*

class VipExpObserver(private val observer: INetObserver, private val activity: VIPActivity) : Observer<Any> {
    // The subscription's Disposable is handed to the INetObserver.
    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(t: Any) {
        try {
            val bean = (t as VIPExpBean)
            if (!activity.isFinishing) {
                if (activity.currVipLevel != bean.vip_lvl || bean.is_vip != activity.isVip) {
                    activity.getVipInfo()
                } else {
                    activity.pb.max = bean.lvlup_exp
                    activity.pb.progress = bean.curr_lvl_exp
                    activity.tvExp.text = activity.getString(R.string.Task_ExpToLevelUp, bean.lvlup_exp - bean.curr_lvl_exp)
                }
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
