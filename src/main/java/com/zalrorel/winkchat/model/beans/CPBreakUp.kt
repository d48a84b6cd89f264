package com.zalrorel.winkchat.model.beans

/**
 * A break-up request: who asked, and the id the answer refers to.
 */
class CPBreakUp {
    var from_id: String = ""
    var divorce_id: Int = 0
}
