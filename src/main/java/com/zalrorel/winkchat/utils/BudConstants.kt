package com.zalrorel.winkchat.utils

object BudConstants {
    /** The user agreement page. */
    const val HTML_MM_AGREEMENT_URL = "https://assets.app.example/h5/home/Agreement.html?type=1"
}
