package com.zalrorel.winkchat.view.audio.room.model

/**
 * A PK score change: the player's new score and the amount d it changed by.
 */
class RoomPkVote(val user_id: String, val d: Int, val score: Int)
