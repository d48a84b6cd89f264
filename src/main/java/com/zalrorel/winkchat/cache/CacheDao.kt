/*
 * Each call runs one blocking statement through CacheDao_Impl. get returns null for a missing key,
 * and remove of a missing key changes nothing.
 */
package com.zalrorel.winkchat.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CacheDao {
    /**
     * The implementation always returns a list, which is empty when the table is.
     */
    @Query("SELECT * FROM cache")
    fun getAll(): List<Cache>?

    @Query("SELECT `value` FROM cache WHERE `key` = :key")
    fun get(key: String): String?

    /**
     * Replaces the entry stored under the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(cache: Cache)

    @Query("DELETE FROM cache WHERE `key` = :key")
    fun remove(key: String)
}
