/*
 * Keeps intent extra names in one place so sender and receiver match.
 */
package com.zalrorel.winkchat.config

/**
 * Keys of the values handed between screens.
 */
object IntentKeys {
    const val USER_ID = "user_id"
}
