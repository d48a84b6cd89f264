/*
 * Opens or closes the emoji panel under the chat input when its button is tapped, resizing the
 * panel and the message list together. Each tap first pins the message list to a pixel height,
 * then reads flEmoji's height to choose between opening and closing. Opening swaps the button
 * icon, collapses the other panel if it shows, grows flEmoji from 0 to dp216, shrinks the list to
 * fragment.vHeight minus dp216 and hides the keyboard, all over 300 ms. Closing restores the icon,
 * shrinks flEmoji back to 0 and opens the keyboard. The fragment's vHeight is the shared state,
 * and it must stay 0 until the first tap.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getTheHeight
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView

/**
 * Every view is looked up again through fragment.requireView(), which throws IllegalStateException
 * if the fragment's view is not created yet or is already destroyed.
 */
class P2PChatFragmentEmojiClickListener(private val v: View, private val time: Int, delay: Int, private val fragment: P2PChatFragment) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            // A null view is reported, and the toggle still runs.
            uploadNullPointerException()
        }
        // Setting the weight to 0 pins the list to an explicit pixel height, so the animators
        // below can resize it.
        val msgListParams = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams as LinearLayout.LayoutParams
        msgListParams.weight = 0f
        // vHeight is recorded only once, from the first measured list height. It serves as the
        // full height when the emoji panel is closed.
        if (fragment.vHeight == 0) {
            fragment.vHeight = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height
            // On this first tap vHeight equals the measured height, so pinning the list does not
            // change what is shown.
            msgListParams.height = fragment.vHeight
        } else
            msgListParams.height = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height
        // Assigning the params back is what makes the new weight and height take effect in layout.
        fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams = msgListParams

        // A zero height means the emoji panel is closed, so this branch opens it.
        if (fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).getTheHeight() == 0) {
            // icon_emoji_s1 marks the open state, and the close branch sets icon_emoji back.
            fragment.requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji_s1)
            // If the "other" panel is open, it collapses from getDp216() to 0 while the emoji
            // panel opens.
            if (fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).height > 0) {
                ValueAnimator.ofInt(fragment.dp216, 0).apply {
                    // The same layoutParams object is assigned back so the view lays out again at
                    // the new height.
                    setDuration(300L).addUpdateListener { fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).layoutParams.height = it.animatedValue as Int
                        fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).layoutParams = fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).layoutParams
                    }
                }.setListener(null).start()

            }
            // The panel grows by the same amount the list shrinks. So when the list starts at
            // vHeight, the two end up filling vHeight together.
            ValueAnimator.ofInt(0, fragment.dp216).apply {
                setDuration(300L).addUpdateListener { fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).layoutParams.height = it.animatedValue as Int
                    fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).layoutParams = fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).layoutParams
                }
            }.setListener(null).start()
            // The list shrinks from its current height to vHeight - getDp216(), so the list and
            // the panel together fill vHeight. For example, with vHeight 1600 and getDp216() 600,
            // the list ends at 1000.
            ValueAnimator.ofInt(fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height, fragment.vHeight - fragment.dp216).apply {
                setDuration(300L).addUpdateListener { fragment.requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).layoutParams.height = it.animatedValue as Int
                    fragment.requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).layoutParams = fragment.requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).layoutParams
                }
            }.setListener(null).start()
            // The keyboard is hidden while the emoji panel takes its place.
            KeyBoardUtil.HideKeyboard(fragment.requireView().findViewById<EditText>(R.id.chat_input))
        } else {
            fragment.requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
            // flEmoji goes from dp216 down to 0 over 300 ms, and the check above then reads it as
            // closed on the next tap.
            ValueAnimator.ofInt(fragment.dp216, 0).apply {
                setDuration(300L).addUpdateListener { fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).layoutParams.height = it.animatedValue as Int
                    fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).layoutParams = fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).layoutParams
                }
            }.setListener(null).start()
            // The application context is used when the fragment is detached.
            KeyBoardUtil.openKeybord(fragment.requireView().findViewById<EditText>(R.id.chat_input), fragment.context
                    ?: SampleApplicationLike.getApp())

        }

    }

}
