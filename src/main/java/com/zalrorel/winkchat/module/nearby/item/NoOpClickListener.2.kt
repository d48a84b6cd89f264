package com.zalrorel.winkchat.module.nearby.item

import android.view.View

/**
 * This shared listener ignores every click and holds no state.
 */
internal object NoOpClickListener: View.OnClickListener {
    override fun onClick(v: View?) {}
}
