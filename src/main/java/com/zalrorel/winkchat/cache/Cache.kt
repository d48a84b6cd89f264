package com.zalrorel.winkchat.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored entry of CacheManager.
 */
@Entity(tableName = "cache")
class Cache(@PrimaryKey val key: String, val value: String)
