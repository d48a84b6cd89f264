/*
 * Holds the panel's close action; dismiss only runs the callback it was given.
 */
package com.zalrorel.winkchat.emoji

/**
 * An open emoji panel; dismiss closes it.
 */
class EmojiViewController(private val onDismiss: () -> Unit) {
    fun dismiss() = onDismiss()
}
