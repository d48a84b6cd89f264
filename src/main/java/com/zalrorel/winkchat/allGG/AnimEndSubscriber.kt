package com.zalrorel.winkchat.allGG

import android.view.View
import io.reactivex.functions.Consumer

class AnimEndSubscriber : Consumer<Int> {

    private lateinit var listener: AllGgInAnimListener

    constructor(listener: AllGgInAnimListener) {
        this.listener = listener
    }

    override fun accept(t: Int) {
        // When isShowing is not true, the banner is hidden at once and the slide-out is skipped.
        if (listener?.allGgView?.activity?.isShowing == true) {
            listener?.allGgView?.mView?.startAnimation(listener?.allGgView?.outAnim)
        }else{
            listener?.allGgView?.mView?.visibility = View.INVISIBLE
        }
    }

}
