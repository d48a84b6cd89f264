/*
 * The wire form of a gift broadcast; unlike GiftContent the recipient stays a JSON string and the
 * count is num.
 */
package com.zalrorel.winkchat.view.audio.room.model

import com.zalrorel.winkchat.model.beans.Video

/**
 * The data of the "room.imShowGift" message a sender broadcasts; to is the recipient as JSON.
 */
class GiftDonateContent {
    var fromName: String? = null
    var fromId: String? = null
    var toName: String? = null
    var to: String? = null
    var giftName: String? = null
    var num: Int = 0
    var giftImg: Video? = null
}
