/*
 * Cancel handler of the no-map-app sheet: it closes the activity's dialog if one is open and drops
 * the reference to it.
 */
package com.zalrorel.winkchat.module.map

import android.view.View

class MapNavNoAppDismissListener (private val activity: AmapMapActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {

        activity.dialog?.dismiss()

        // Clearing the field stops showMapNav from dismissing an already closed dialog.
        activity.dialog = null
    }
}
