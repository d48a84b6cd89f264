/*
 * Three mic states, ordered from off the mic to holding a seat.
 */
package com.zalrorel.winkchat.view.audio.room.model

/**
 * A user's mic state: off the mic, waiting for a seat, or on a seat.
 */
enum class LinkState {
    NORMAL, REQUESTING, LINKED
}
