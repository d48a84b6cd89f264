/*
 * A single-method callback; implementers must accept null.
 */
package com.zalrorel.winkchat.view.emoji

import com.zalrorel.winkchat.model.beans.Gift

/**
 * Hears which gift is picked in the gift panel; null when the page has none.
 */
interface IEmoticonSelectedListener {
    fun onStickerSelected(newgift: Gift?)
}
