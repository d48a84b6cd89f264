/*
 * Each value's scene string is handed to the report screen; BLOCK sends "user".
 */
package com.zalrorel.winkchat.view.audio.room.dialog

/**
 * What a report is about, by the scene name the report request carries.
 */
enum class ReportType(val scene: String) {
    BLOCK("user")
}
