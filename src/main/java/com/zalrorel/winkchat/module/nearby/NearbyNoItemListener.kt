/*
 * Empty-state hooks of LTRecyclerView that toggle the noItemView of the fragment's
 * nearbyRecyclerView.
 */
package com.zalrorel.winkchat.module.nearby

import androidx.fragment.app.FragmentActivity
import com.lt.ltviewsx.lt_listener.OnNoItemListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setShow

/**
 * Keeps the list's empty view in step with its feeds: shown while there is none (the header of
 * hot users does not count), hidden once one is listed.
 */
class NearbyNoItemListener(private val activity: FragmentActivity, private val fragment: NearListFragment) : OnNoItemListener {
    override fun noItem() = show(true)

    override fun haveItem() = show(false)

    private fun show(empty: Boolean) {
        // A finishing activity is skipped. A fragment with no view, or a list with no noItemView,
        // does nothing through the safe calls.
        if (activity.isFinishing) return
        fragment.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.noItemView?.setShow(empty)
    }
}
