/*
 * Asks the server for a patch matching the app's channel and version name, and only logs what
 * comes back.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import com.zalrorel.winkchat.model.http.iPost
import io.reactivex.schedulers.Schedulers

/**
 * Hot patches the server offers for this version. No patch loader ships with the app here, so an
 * offered patch is only noted in the log; the app keeps running as installed.
 */
object HotFixUtil {
    /**
     * A patch offer: the patch's version and where to fetch it.
     */
    class HotFixBean {
        var version: String? = null
        var url: String? = null
    }

    /**
     * Asks the server whether this channel and version have a patch.
     */
    @JvmStatic
    fun checkAndFix(context: Context) {
        // The request is subscribed on the io scheduler and nothing switches back to the main
        // thread here; a failed request is only logged.
        iPost.getAppHotfix(UpdateUtil.getChannel(context), versionName)
            .subscribeOn(Schedulers.io())
            .subscribe({ checkAndFix(context, it.result) }, { LogUtil.e("HotFixUtil", "no patch offer: $it") })
    }

    @JvmStatic
    fun checkAndFix(context: Context, bean: HotFixBean?) {
        // A null bean, or one without a url, ends here with nothing logged.
        if (bean?.url.isNullOrEmpty()) return
        LogUtil.e("HotFixUtil", "patch ${bean?.version} offered at ${bean?.url}; this build loads no patches")
    }
}
