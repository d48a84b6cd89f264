/*
 * A shared click listener that does nothing when clicked.
 */
package com.zalrorel.winkchat.view

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
