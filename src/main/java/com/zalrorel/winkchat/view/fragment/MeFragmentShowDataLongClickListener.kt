/*
 * Runs the copy-id action on a long press.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View

class MeFragmentShowDataLongClickListener(private val copyIdAction: MeFragmentShowDataCopyIdAction) :
    View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {

        this@MeFragmentShowDataLongClickListener.copyIdAction()
        // Returning true consumes the long press, so no click is delivered after it.
        return true
    }
}
