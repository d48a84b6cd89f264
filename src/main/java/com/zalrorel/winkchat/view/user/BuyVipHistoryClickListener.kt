/*
 * Starts BuyVIPHistoryActivity from the Context that the activity extension finds for thisView,
 * with FLAG_ACTIVITY_SINGLE_TOP when asked.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * thisView has a default but isAddSingleTopFlag after it does not, so callers name
 * isAddSingleTopFlag, as VIPActivity does.
 */
class BuyVipHistoryClickListener(
    private val v: View,
    private val time: Int,
    private val thisView: View = v,
    private val isAddSingleTopFlag: Boolean
) :
    OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        val activity: Context = thisView.activity
        val intent = Intent(activity, BuyVIPHistoryActivity::class.java)
        // With this flag, an instance already on top of the task gets the intent instead of a
        // second copy being created.
        if (isAddSingleTopFlag)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
    }
}
