/*
 * Holds the dice plugin in the room's plugin area until finishFragment removes it.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.chromons

import androidx.fragment.app.Fragment

/**
 * The dice plugin shown in the room's plugin area while its user is on a seat.
 */
class ChromonsFragment : Fragment() {
    /** Takes the plugin off the room's screen. */
    fun finishFragment() {
        // The isAdded check skips the transaction once the fragment is detached;
        // commitAllowingStateLoss lets removal go through even after the activity saved its state.
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
