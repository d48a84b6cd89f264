/*
 * Fills both in-memory configs from local storage; a static config already in memory is never
 * overwritten.
 */
package com.zalrorel.winkchat.view.emoji

import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.StaticConfig

/**
 * Loads the config and the static config saved on this device into memory, without asking the server; blocking.
 */
internal fun readLocalConfig() {
    // Called only for its loading; the returned value is not used.
    Config.getConfig()
    if (StaticConfig.get == null) {
        StaticConfig.get = CacheManager.get("static_config", StaticConfig::class.java)
    }
}
