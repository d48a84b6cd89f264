/*
 * Confirms the gold unlock from the dialog. A debounced click asks the activity to unlock the
 * media held by the originating gold listener with first argument 1. It then dismisses the dialog
 * that listener stored on the activity.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

internal class ActivePhotosUnlockOkClickListener(val dialogInit: ActivePhotosUnlockDialogInitView):OnPreventRepeatedClickListener(500){
    override fun onPreventClick(v: View?) {
        // Report a click that arrived without its view
        if (v == null) uploadNullPointerException()
        dialogInit.goldClick.adapter.activity?.unlock(1,dialogInit.goldClick.media)
        dialogInit.goldClick.adapter.activity?.dialog?.dismiss()
    }
}
