/*
 * Shows a short message with an optional icon as a view laid over an activity's content, and hides
 * it again after three seconds. The view is inflated once per instance. addIntoActivity attaches
 * it centered in the activity's content frame and must come before show for anything to appear.
 * Each show call updates the icon and text, makes the view visible and restarts a timer that sets
 * the view invisible without removing it.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.dp

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 小型自定义Toast
 *
 */
class CustomToast(var context: Context) {

    var disposable: Disposable? = null

    var view: View? = View.inflate(context, R.layout.custom_toast, null)

    fun addIntoActivity(activity: Activity): CustomToast {
        (activity.window.decorView.findViewById<View>(android.R.id.content) as FrameLayout).addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        })
        // Returns the same instance so that creating, attaching and showing can be chained.
        return this
    }

    fun show(string: String, imaRes: Int = 0) {

        // -1 hides the icon and drops the minimum height to zero, and 0 shows the default icon.
        // Any other value is used as a drawable resource id. Both icon cases keep a 140dp minimum
        // height.
        when (imaRes) {
            -1 -> {
                view?.findViewById<ImageView>(com.zalrorel.winkchat.store2.R.id.iv)?.visibility = View.GONE
                view?.apply {
                    setMinimumHeight(0)
                }
            }
            0 -> {
                view?.findViewById<ImageView>(com.zalrorel.winkchat.store2.R.id.iv)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(com.zalrorel.winkchat.store2.R.id.iv)?.setImageResource(R.mipmap.img_toast_icon)
                view?.apply {
                    minimumHeight= 140.dp().toInt()
                }
            }
            else -> {
                view?.findViewById<ImageView>(com.zalrorel.winkchat.store2.R.id.iv)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(com.zalrorel.winkchat.store2.R.id.iv)?.setImageResource(imaRes)
                view?.apply {
                    minimumHeight= 140.dp().toInt()
                }
            }
        }
        view?.findViewById<TextView>(com.zalrorel.winkchat.store2.R.id.tv)?.text = string
        if (view?.visibility == View.INVISIBLE) view?.visibility = View.VISIBLE

        startTimer()
    }

    private fun startTimer() {
        // Disposing the pending hide lets a new call restart the countdown: show at 0s and again
        // at 2s hides the view at 5s instead of 3s.
        disposable?.apply {
            if (!isDisposed) {
                this.dispose()
                disposable = null
            }
        }

        disposable = Observable.just("")
            .delay(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try{
                    view?.visibility=View.INVISIBLE

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
    }
}
