/*
 * Entries are evicted by the total length of their values, not by how many entries there are.
 */
package com.zalrorel.winkchat.cache

import android.util.LruCache

/**
 * CacheManager's entries in memory, up to MAX_CHARS characters of values; the least recently
 * used go first.
 */
class CacheLruCache : LruCache<String, String>(MAX_CHARS) {
    /**
     * Only the value's characters count, not the key's. For example, 1,048,576 fits 1,024 values
     * of 1,024 characters each.
     */
    override fun sizeOf(key: String, value: String): Int = value.length

    private companion object {
        const val MAX_CHARS = 1024 * 1024
    }
}
