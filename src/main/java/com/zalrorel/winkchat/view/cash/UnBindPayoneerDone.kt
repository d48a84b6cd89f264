/*
 * Shows the Payoneer row's unbind text in place of its arrow and requests the bound methods again;
 * the activity, as listener, receives the response. The intent is unused.
 */
package com.zalrorel.winkchat.view.cash

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.setShow

internal class UnBindPayoneerDone : (SelectCashModeActivity, Intent?) -> Unit {
    override fun invoke(activity: SelectCashModeActivity, intent: Intent?) {
        activity.findViewById<TextView>(R.id.tvUnBindPayoneer).setShow(true)
        activity.findViewById<ImageView>(R.id.ivUnBindPayOneer).setShow(false)
        PostRequest.getBindedPays(activity)
    }
}
