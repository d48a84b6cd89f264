/*
 * Plays queued GgAnimBean items one at a time over RxBus2: play posts the head of the queue and
 * sets isPlaying, and the delayed subscription clears the flag and plays the next.
 */
package com.zalrorel.winkchat.allGG

import com.zalrorel.winkchat.bus.RxBus2
import java.util.LinkedList
import java.util.concurrent.TimeUnit

object AllGgManager {

    private var isPlaying = false
    var anims: LinkedList<GgAnimBean> = LinkedList()

    init {
        // Each posted animation is considered finished 5.5 s later; then the next one starts
        RxBus2.getInstance().toObservable(GgAnimBean::class.java).delay(5500, TimeUnit.MILLISECONDS)
            .subscribe {
                isPlaying = false
                play()
            }
    }

    fun add(bean: GgAnimBean) {
        anims.add(bean)
        play()
    }

    internal fun play() {
        if (isPlaying) return
        if (anims.size <= 0) return
        isPlaying = true
        // Items are removed in arrival order, so beans play first in, first out.
        val bean = anims.removeFirst()
        RxBus2.getInstance().post(bean)
    }

}
