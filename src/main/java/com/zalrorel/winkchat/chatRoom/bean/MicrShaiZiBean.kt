/*
 * Runs a queue of dice animations for one user on a single SVGA view. add queues and tries
 * startPlay, which starts the head entry only when nothing plays and clear has not run; the
 * entry's end leads to showResult, whose two-second timer hides the view and calls startPlay
 * again, so one entry drains per cycle.
 */
package com.zalrorel.winkchat.chatRoom.bean

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Per-user queue of dice (plugin) animations on one SVGA view, as MicrGiftFaceAnimBean plays faces:
 * one at a time, each plays its animation, then shows its result picture for 2 s, then the next one
 * plays. activity is the screen the views belong to.
 */
class MicrShaiZiBean(val userId: String, val iv: SVGAImageView, val tv: TextView, val activity: Activity) {
    private val anims = LinkedList<MicrAnimManager.AnimBean>()
    private var isPlaying = false
    private var isClear = false
    private var disposable: Disposable? = null

    fun add(anim: MicrAnimManager.AnimBean) {
        anims.add(anim)
        startPlay()
    }

    private fun startPlay() {
        // A call during playback only queues; the timer's callback picks the entry up later.
        if (isPlaying || isClear || anims.isEmpty()) return
        isPlaying = true
        val anim = anims.removeFirst()
        iv.visibility = View.VISIBLE
        // The callback is replaced per entry so onFinished shows this entry's result.
        iv.callback = object : SVGACallback {
            override fun onPause() {}

            override fun onFinished() = showResult(anim)

            override fun onRepeat() {}

            override fun onStep(frame: Int, percentage: Double) {}
        }
        // A plugin without an animation shows its result at once.
        if (anim.url.isNullOrEmpty()) showResult(anim) else iv.showSvgaFromUrl(anim.url, 1)
    }

    private fun showResult(anim: MicrAnimManager.AnimBean) {
        // With no result picture nothing is loaded, but the two-second wait still runs.
        if (!anim.resultRes.isNullOrEmpty()) iv.loadUrlNew(anim.resultRes, true, "", 0)
        // Only the latest timer is kept, which is the one clear needs to cancel.
        disposable = Observable.just("").delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            iv.visibility = View.INVISIBLE
            iv.setImageResource(R.color.transparent)
            isPlaying = false
            startPlay()
        }
    }

    /**
     * Drops the queue and hides the views; this instance plays nothing afterwards.
     */
    fun clear() {
        // isClear is never reset, so startPlay refuses from here on.
        isClear = true
        anims.clear()
        disposable?.dispose()
        tv.text = ""
        iv.visibility = View.GONE
    }
}
