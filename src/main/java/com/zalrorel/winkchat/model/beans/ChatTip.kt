/*
 * A failed send's error code is matched against code; rich_text and target may be null.
 */
package com.zalrorel.winkchat.model.beans

/**
 * A chat tip from the config, shown when a send fails with error code code.
 */
class ChatTip {
    var code: Int = 0
    var rich_text: String? = null
    var target: String? = null
}
