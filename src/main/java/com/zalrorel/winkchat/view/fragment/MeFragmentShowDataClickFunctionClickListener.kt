/*
 * Runs the shared copy-id action on every click, with no repeat-click filtering.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View

class MeFragmentShowDataClickFunctionClickListener(private val copyIdAction: MeFragmentShowDataCopyIdAction) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        copyIdAction()
    }
}
