/*
 * Runs the copy-id action on click, and leaves repeat filtering with preventTime to the
 * OnPreventRepeatedClickListener base.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MeFragmentShowDataClickFunctionListener(
    v: View,
    time: Int,
    preventTime: Int,
    private val copyIdAction: MeFragmentShowDataCopyIdAction
) : OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        // A null view is reported, and the copy still runs because it does not need v.
        v ?: uploadNullPointerException()
        copyIdAction()
    }
}
