/*
 * from_id is never null; txt and subtitle may be.
 */
package com.zalrorel.winkchat.model.beans

/**
 * A break-up request: who asked, the id the answer refers to, and the card's text.
 */
class CPBreakUp {
    var from_id: String = ""
    var divorce_id: Int = 0
    var txt: String? = null
    var subtitle: String? = null
}
