/*
 * A click listener whose onClick ignores every tap.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
