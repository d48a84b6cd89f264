/*
 * Handles taps on the PK close control by dismissing the vote dialog of the given VoteFragment,
 * with repeat taps filtered by the base class using the passed delay.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ClosePkClickListener (private val targetView: View,
                            private val time: Int, delay:Int,
                            private val voteFragment:VoteFragment
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(view: View?) {
        // A null view is reported through uploadNullPointerException, but the dialog is still
        // dismissed.
        if (view == null) {
            uploadNullPointerException()
        }
        voteFragment.dismissDialog()
    }

}
