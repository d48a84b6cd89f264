/*
 * Shows a one-line announcement banner across the top of an activity and lets the user jump into
 * the announced voice room. setData fills the inflated layout from a GgAnimBean, attaches it to
 * the activity's content FrameLayout and plays inAnim. When inAnim ends, AllGgInAnimListener waits
 * StayAnimDraution on an Rx timer and hands off to AnimEndSubscriber, which plays outAnim or hides
 * the banner at once. The constructor must run initAnim before any setData call, because both
 * animations are lateinit and setData starts inAnim.
 */
package com.zalrorel.winkchat.allGG

import android.Manifest
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class AllGgView {
    var mView: View? = null
    lateinit var inAnim: TranslateAnimation
    lateinit var outAnim: TranslateAnimation

    companion object {
        /**
         * Times are in milliseconds, so one banner takes about 1000 ms sliding in, 3000 ms on
         * screen and 1000 ms sliding out.
         */
        const val StayAnimDraution = 3000L
        const val InOutAnimDraution = 1000L

    }

    var activity: BaseActivity

    /**
     * The view is inflated with no parent, so it stays detached until addIntoActivity places it.
     */
    constructor(activity: BaseActivity) {
        this.activity = activity
        mView = View.inflate(activity, R.layout.view_all_gg, null)
        initAnim();
    }

    fun addIntoActivity() {
        // Each setData call reaches here, so the parent check lets later banners reuse the
        // attached view instead of adding it a second time, which addView rejects for a child that
        // already has a parent.
        if (mView?.parent != null) {
            return
        }
        val window = activity.window
        // The cast to FrameLayout is what makes the TOP gravity and the top margin below take
        // effect.
        val decorView = window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.TOP
        params.topMargin = dp(15).toInt()
        decorView.addView(mView, params)
    }

    fun clearAnim() {
        mView?.clearAnimation()
    }

    fun removeFromActivity() {
        val window = activity.window
        val decorView = window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
        // Removal looks the child up by the id view_all_gg rather than through mView, and does
        // nothing when no such child exists.
        decorView?.findViewById<View>(R.id.view_all_gg)?.let { child: View ->
            decorView?.removeView(child)
        }
    }

    fun setData(ggAnimBean: GgAnimBean?) {
        if (ggAnimBean == null) return
        mView?.findViewById<ImageView>(R.id.iv_gift)?.apply {
            loadUrl(ggAnimBean?.gift?.video?.cover?.big_url)
        }

        val tvContent =
            mView?.findViewById<MarqueeTextView>(com.zalrorel.winkchat.store2.R.id.tv_content)

        ggAnimBean?.format?.let { format ->
            ggAnimBean?.args?.let { args ->

                val arr = format.split("$")
                // The format is split on "$"; for example "$sent$" gives ["", "sent", ""]. With
                // fewer than three pieces or two args, the method returns before the button is set
                // up or the banner is shown. arr[0] is never used.
                if (arr.size < 3 || args.size < 2) return
                // 房间按钮
                mView?.findViewById<View>(R.id.tv_see)?.apply {

                    // A roomid of 0 means there is no room to open, so the button is hidden.
                    visibility = if (ggAnimBean?.roomid == 0) View.GONE else View.VISIBLE

                    setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            enterRoom(ggAnimBean.roomid)
                        }
                    })
                }
                val ssb = SpannableStringBuilder()
                ssb.append("                    ")
                // After the twenty-space padding, start is 20, so the first colour span covers
                // [20, 20 + length of args[0]).
                var start = ssb.length
                ssb.append(ggAnimBean.args[0])
                // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto the separator appended
                // next.
                ssb.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFD844")),
                    start,
                    ssb.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ssb.append(" ")
                ssb.append(arr[1])
                ssb.append(" ")
                // Resetting start makes the second span colour only args[1]. With args
                // ["Ann","Bob"], the text reads padding, "Ann sent Bob " with both names coloured.
                start = ssb.length
                ssb.append(ggAnimBean.args[1])
                ssb.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFD844")),
                    start,
                    ssb.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ssb.append(" ")
                ssb.append(arr[2])
                tvContent?.text = ssb
                addIntoActivity()
                mView?.startAnimation(inAnim)
                // Visibility is set back explicitly because outAnim's end, or AnimEndSubscriber,
                // leaves the view INVISIBLE.
                mView?.visibility = View.VISIBLE
            }

        }
    }

    /**
     * RoomUtils.enterRoom and the two action events run only after RECORD_AUDIO is granted. A
     * plain denial does nothing. When the system will no longer ask, a dialog points the user to
     * settings instead.
     */
    private fun enterRoom(roomid: Int) {
        PermissionsUtil.requestPermission(
            activity,
            object : PermissionsUtil.OnRequestPermissionCallBack {
                override fun onPermissionError(permission: String) {

                }

                override fun onPermissionOk() {
                    actionEvent(activity, "btn_enter_voice_room")
                    actionEvent2(activity, "voice_room")
                    RoomUtils.enterRoom(activity, roomid)
                }

                override fun onPermissionNotAsking(permission: String) {
                    PermissionsUtil.showRemindDialog(
                        activity as FragmentActivity,
                        activity.getString(
                            R.string.Permission_OpenPermissionGuide,
                            activity.getString(R.string.Permission_Micro)
                        )
                    )
                }

            },
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * inAnim moves the banner from one own-width to the right into place, and outAnim moves it one
     * width to the left, so it crosses right to left with no vertical movement.
     */
    fun initAnim() {
        //动画
        inAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        outAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        inAnim.duration = InOutAnimDraution
        outAnim.duration = InOutAnimDraution
        inAnim.setAnimationListener(AllGgInAnimListener(this))
        outAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // INVISIBLE keeps the view attached and still taking up layout space, ready for
                // the next setData.
                mView?.visibility = View.INVISIBLE
            }

            override fun onAnimationStart(animation: Animation?) {}
        })
    }
}

/**
 * Holds the AllGgView so AnimEndSubscriber can reach its activity, mView and outAnim.
 */
class AllGgInAnimListener(val allGgView: AllGgView) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {}

    // Keep the banner on screen for a while, then let AnimEndSubscriber slide it out
    override fun onAnimationEnd(animation: Animation?) {
        // The delay timer fires off the main thread, and observeOn moves the callback back to the
        // main thread, where starting an animation or changing visibility is allowed.
        Observable.just(1)
            .delay(AllGgView.StayAnimDraution, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AnimEndSubscriber(this))
    }

    override fun onAnimationStart(animation: Animation?) {}
}
