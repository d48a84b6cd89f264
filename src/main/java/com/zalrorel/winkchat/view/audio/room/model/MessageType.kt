/*
 * Names each row kind; a ChatMessage carries one beside its matching content.
 */
package com.zalrorel.winkchat.view.audio.room.model

/**
 * Kinds of rows in the room's message list; FOLLOW is the follow-the-host prompt.
 */
enum class MessageType {
    MEMBER_IN, TEXT, IMAGE, NOTICE, GIFT, GIF, CHROMONS, FUDAI, FOLLOW
}
