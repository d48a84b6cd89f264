/*
 * Names the seat mic states as constants rather than plain numbers.
 */
package com.zalrorel.winkchat.chatRoom.bean

/**
 * This user's mic on a seat: open, closed by the user, or closed by a manager.
 */
enum class MuteStatus {
    NORMAL, SELFMUTE, BEMUTED
}
