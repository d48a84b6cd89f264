/*
 * Handles the reply to submitting the picked users. On success it hides the loading indicator,
 * stores the ids in MainHomeActivity's static recommendUserIds and posts a VipRecommendEvent on
 * the bus. It opens the home screen only when AppManager finds none, then finishes the recommend
 * screen. On error it hides the loading indicator and leaves the rest to NetResult.
 */
package com.zalrorel.winkchat.view.login

import android.content.Intent
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.VipRecommendEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.view.MainHomeActivity

/**
 * The picked users ([ids]) go to the home screen, which follows them: sign-up goes on there.
 */
class CommitObserver(private val activity: VipRecommendActivity, private val ids: List<String>, observer: INetObserver) :
    NetResult<Boolean>(observer) {
    override fun onSuccess(result: Boolean) {
        dismissLoading()
        // toMutableList makes a copy, so later changes to ids do not reach the home screen.
        MainHomeActivity.recommendUserIds = ids.toMutableList()
        RxBus2.getInstance().post(VipRecommendEvent())
        if (AppManager.getAppManager().findActivity(MainHomeActivity::class.java) == null) {
            activity.startActivity(Intent(activity, MainHomeActivity::class.java))
        }
        activity.finish()
    }

    override fun onError(code: Int, e: Throwable): Boolean {
        dismissLoading()
        // The base class's result decides whether the error counts as handled.
        return super.onError(code, e)
    }
}
