/*
 * Loads a keystore file bundled in the app's assets into a KeyStore of the platform's default
 * type, the first time trustStore is read.
 */
package com.zalrorel.winkchat.manager

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import java.security.KeyStore

/**
 * The certificates the app trusts for its TLS socket, read once from its assets; null when the
 * app ships none.
 */
class KeyStoreManager private constructor() {
    /**
     * With lazy, the first reader does the asset read; later reads reuse that result, null
     * included.
     */
    val trustStore: KeyStore? by lazy {
        try {
            SampleApplicationLike.getApp().assets.open(KEY_STORE).use { input ->
                KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(input, PASSWORD.toCharArray()) }
            }
        } catch (e: Exception) {
            // A missing asset, a wrong password or an unreadable format all end here as null, and
            // the load is never retried.
            null
        }
    }

    companion object {
        private const val KEY_STORE = "keys/2213878_api.winkchat.innonice.com.pfx"
        private const val PASSWORD = "<keystore-password>"
        private val instance = KeyStoreManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
