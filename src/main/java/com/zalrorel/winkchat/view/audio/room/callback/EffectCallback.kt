/*
 * Reports, per integer effect id, a Boolean preload outcome and the end of playback.
 */
package com.zalrorel.winkchat.view.audio.room.callback

interface EffectCallback {
    fun onPreloadResult(id: Int, value: Boolean)

    fun onEffectPlayFinish(id: Int)
}
