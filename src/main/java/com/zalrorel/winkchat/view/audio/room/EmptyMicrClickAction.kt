/*
 * A no-argument callback for the empty seat at index, which forwards the tap to
 * doOnEmptyMicrClick.
 */
package com.zalrorel.winkchat.view.audio.room

internal class EmptyMicrClickAction(private val activity: AudienceAudioRoomActivity, private val index: Int) : () -> Unit {
    override fun invoke() {
        // Does nothing once the activity is finishing.
        if (!activity.isFinishing) {
            activity.doOnEmptyMicrClick(index)
        }
    }
}
