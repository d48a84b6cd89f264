/*
 * Handles swipe-down-to-close and tap-to-toggle on the video page, with the state kept in
 * ActivePhotosActivity. vpX and vpY hold the down point. finishAnimatored is null while the
 * gesture is undecided, true once it is taken as a dismiss drag, and false once rejected. While it
 * is true, moves drag and shrink the root. On release, a tap toggles layoutShow and the bottom
 * bar, a long downward drag closes the page, and anything else springs the root back.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.startAnimator
import kotlin.math.abs

internal class VideoTouchListener(val helper: VideoPageHelper, val itemView: View) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val activity = helper.activity
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                activity.vpX = event.rawX
                activity.vpY = event.rawY
                // Resetting to undecided lets each new gesture be judged afresh.
                activity.finishAnimatored = null
            }
            MotionEvent.ACTION_MOVE -> {
                // once the drag is rejected, events go to the view below
                if (activity.finishAnimatored != false) {
                    // A move counts as a dismiss drag when it goes down more than sideways. For
                    // example, 30px down and 10px across sets true.
                    if (activity.finishAnimatored != true && event.rawY > activity.vpY
                            && abs(activity.vpX - event.rawX) < event.rawY - activity.vpY) {
                        activity.finishAnimatored = true
                    } else if (activity.finishAnimatored == null && event.rawY == activity.vpY
                            && abs(activity.vpX - event.rawX) == event.rawY - activity.vpY) {
                        // no movement yet: stay undecided
                    } else {
                        // Only an undecided gesture becomes rejected. One already true stays true,
                        // even if the finger later moves up or sideways.
                        if (activity.finishAnimatored == null) {
                            activity.finishAnimatored = false
                        }
                    }

                    if (activity.finishAnimatored == true) {
                        activity.findViewById<FrameLayout>(R.id.root).translationY = event.rawY - activity.vpY
                        activity.findViewById<FrameLayout>(R.id.root).translationX = event.rawX - activity.vpX
                        // The scale shrinks with vertical distance. With displayHeight 2000 and a
                        // 400px drag, scale = 1 - 400/2000 = 0.8.
                        val scale = 1 - abs(event.rawY - activity.vpY) / activity.displayHeight
                        activity.findViewById<FrameLayout>(R.id.root).scaleX = scale
                        activity.findViewById<FrameLayout>(R.id.root).scaleY = scale
                    }
                    if (activity.finishAnimatored == true) {
                        activity.findViewById<FrameLayout>(R.id.flLayoutRoot).setShow(false)
                        activity.findViewById<FrameLayout>(R.id.root).setBackgroundColor(R.color.transparent.toColor())
                    }
                }
            }
            // A second finger going down ends the gesture the same way a lift does.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_2_DOWN -> {
                // A tap means less than dp8 of movement on both axes while no dismiss drag is
                // active.
                if (abs(activity.vpX - event.rawX) < activity.dp8 && abs(activity.vpY - event.rawY) < activity.dp8 && activity.finishAnimatored != true
                        ) {
                    if (helper.activity.findViewById<FrameLayout>(R.id.layoutShow).isShow()) {
                        helper.activity.findViewById<FrameLayout>(R.id.layoutShow).setShow(false)
                        itemView.findViewById<LinearLayout>(R.id.llBottomBar).setShow(true)
                    } else {
                        helper.activity.findViewById<FrameLayout>(R.id.layoutShow).setShow(true)
                        itemView.findViewById<LinearLayout>(R.id.llBottomBar).setShow(false)
                    }
                } else if (activity.finishAnimatored == true && (event.rawY - activity.vpY) > activity.dp50) {
                    activity.onBackPressed()
                } else {
                    // Each property animates back to rest over 100 via startAnimator. The black
                    // background and flLayoutRoot are restored alongside.
                    activity.findViewById<FrameLayout>(R.id.root).startAnimator("translationY",
                            100, activity.findViewById<FrameLayout>(R.id.root).translationY, 0f)
                    activity.findViewById<FrameLayout>(R.id.root).startAnimator("translationX",
                            100, activity.findViewById<FrameLayout>(R.id.root).translationX, 0f)
                    activity.findViewById<FrameLayout>(R.id.root).startAnimator("scaleX",
                            100, activity.findViewById<FrameLayout>(R.id.root).scaleX, 1f)
                    activity.findViewById<FrameLayout>(R.id.root).startAnimator("scaleY",
                            100, activity.findViewById<FrameLayout>(R.id.root).scaleY, 1f)

                    activity.findViewById<FrameLayout>(R.id.flLayoutRoot).setShow(true)
                    activity.findViewById<FrameLayout>(R.id.root).setBackgroundColor("#000000".toColor())
                }
            }
        }

        // Rejected gestures still reach v's own onTouchEvent. Returning true keeps this listener
        // receiving the rest of every gesture.
        if (activity.finishAnimatored == false) {
            v.onTouchEvent(event)
        }
        return true
    }
}
