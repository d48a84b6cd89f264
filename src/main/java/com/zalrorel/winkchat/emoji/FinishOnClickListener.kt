/*
 * Click listener that finishes the given PreviewEmojiActivity whenever its view is clicked.
 */
package com.zalrorel.winkchat.emoji

import android.view.View

class FinishOnClickListener(private val activity: PreviewEmojiActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
