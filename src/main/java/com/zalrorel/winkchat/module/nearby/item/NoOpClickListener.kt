/*
 * A single shared click listener whose onClick does nothing.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
