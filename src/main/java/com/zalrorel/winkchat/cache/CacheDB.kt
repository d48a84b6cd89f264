/*
 * This is a single-table database at schema version 1, so any change to Cache needs a higher
 * version and a migration.
 */
package com.zalrorel.winkchat.cache

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The database behind CacheManager; its Room code is CacheDB_Impl and CacheDao_Impl.
 */
@Database(entities = [Cache::class], version = 1, exportSchema = false)
abstract class CacheDB : RoomDatabase() {
    /**
     * CacheDB_Impl builds one DAO lazily and returns it on every call.
     */
    abstract fun dao(): CacheDao
}
