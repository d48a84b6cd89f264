/*
 * Shows the Alipay row's unbind text in place of its arrow and asks the server for the bound
 * methods again; the activity, as listener, receives the response. The intent is unused.
 */
package com.zalrorel.winkchat.view.cash

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.setShow

internal class UnBindAliDone : (SelectCashModeActivity, Intent?) -> Unit {
    override fun invoke(activity: SelectCashModeActivity, intent: Intent?) {
        activity.findViewById<TextView>(R.id.tvUnBindAli).setShow(true)
        activity.findViewById<ImageView>(R.id.ivUnBindAli).setShow(false)
        PostRequest.getBindedPays(activity)
    }
}
