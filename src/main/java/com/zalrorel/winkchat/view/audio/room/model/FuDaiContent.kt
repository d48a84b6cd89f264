/*
 * Holds a lucky-bag row's names and gift image; every field stays null until filled from message
 * data.
 */
package com.zalrorel.winkchat.view.audio.room.model

import com.zalrorel.winkchat.model.beans.Video

/**
 * A lucky-bag row, also the data of the "room.imShowLuckyBag" message.
 */
class FuDaiContent : MessageContent() {
    var fromName: String? = null
    var toName: String? = null
    var giftName: String? = null
    var giftImg: Video? = null
    var luckyBagName: String? = null
}
