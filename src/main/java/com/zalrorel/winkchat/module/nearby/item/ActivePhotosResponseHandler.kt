/*
 * Pairs the viewer with a dialog that may be absent; getDialog returns null when none was given.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.app.Dialog

/**
 * A dialog the photo viewer shows about an unlock, with the viewer it belongs to.
 */
class ActivePhotosResponseHandler(private val activity: ActivePhotosActivity, private val dialog: Dialog?) {
    fun getActivity() = activity

    fun getDialog() = dialog
}
