/*
 * Handles the audience room's emoji button, with repeat taps filtered by the given interval.
 * Opening shows the input group, switches to the selected icon and shows an EmojiSelectDialog over
 * emojiLayout bound to the input field. Its close callback restores the layout and refocuses the
 * input 300 ms later. Closing shows the keyboard and dismisses the panel. activity.emojiDialog is
 * the shared state that picks the branch.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * Tapping the emoji button toggles between the emoji panel and the keyboard; a null emojiDialog
 * means the panel is closed.
 */
class InputEmojiClickListener(private val view: View, private val time: Int, interval: Int, private val activity: AudienceAudioRoomActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null view is reported; the block's value is discarded, and v is not used afterwards.
        v ?: run {
            uploadNullPointerException()
            view
        }
        if (activity.emojiDialog == null) {
            // Opening state: the selected icon, and the input group made visible.
            activity.findViewById<ImageView>(R.id.input_emoji).setImageResource(R.mipmap.icon_emoji_s)
            activity.findViewById<Group>(R.id.input_layout).visibility = View.VISIBLE
            // The fourth argument is null, and the last lambda calls sendInputMessage.
            activity.emojiDialog = EmojiSelectDialog.createAndShows(activity.findViewById<EditText>(R.id.input), activity.findViewById<LinearLayout>(R.id.emojiLayout) as ViewGroup, activity, {
                // Runs when the panel closes: clearing the field lets the next tap open a new
                // panel, and the icon goes back to unselected.
                activity.emojiDialog = null
                activity.findViewById<Group>(R.id.input_layout).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.input_emoji).setImageResource(R.mipmap.icon_emoji_u)
                HandlerPool.postDelayed(300) {
                    // This runs 300 ms later, when the activity may already be finishing, so no
                    // views are touched then.
                    if (activity.isFinishing) {
                        return@postDelayed
                    }
                    // Scrolls to the end before moving focus back to the input.
                    activity.scrollToPosition(true)
                    activity.findViewById<EditText>(R.id.input).requestFocus()
                    activity.findViewById<EditText>(R.id.input).isFocusable = true
                }
            }, null, {
                activity.sendInputMessage()
            })
            // Scrolls to the end again 700 ms after the panel opens.
            HandlerPool.postDelayed(700) {
                activity.scrollToPosition(true)
            }
        } else {
            // The field is also cleared here, so it is null after closing even if dismiss() does
            // not run the close callback.
            KeyBoardUtil.showKeyboard(activity.findViewById<EditText>(R.id.input))
            activity.emojiDialog?.dismiss()
            activity.emojiDialog = null
        }
    }
}
