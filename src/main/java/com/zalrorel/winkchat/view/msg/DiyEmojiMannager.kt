package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.emoji.EmojiSelectDialog

/**
 * Custom emoji taken from a chat.
 */
object DiyEmojiMannager {
    /**
     * Adds the picture at [path] to the user's custom emoji; [callback] hears on the main thread whether it went in.
     */
    fun collectEmoji(path: String, callback: (Boolean) -> Unit) = EmojiSelectDialog.upload(listOf(path), callback)
}
