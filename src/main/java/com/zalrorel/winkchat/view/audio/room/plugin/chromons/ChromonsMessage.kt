package com.zalrorel.winkchat.view.audio.room.plugin.chromons

import com.zalrorel.winkchat.view.audio.room.model.MessageContent

/**
 * A dice roll shown in the message list: the five dice, comma separated, such as "1,6,3,3,2".
 */
class ChromonsMessage(val result: String) : MessageContent()
