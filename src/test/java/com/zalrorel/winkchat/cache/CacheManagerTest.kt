/*
 * Checks CacheManager's typed reads, and checks that its writes and removals reach the Room
 * database behind it. onDisk opens a second connection to the same cache.db file and reads the row
 * directly, under the key with a -release suffix.
 */
package com.zalrorel.winkchat.cache

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {
    @Before
    fun init() {
        CacheManager.init(RuntimeEnvironment.getApplication())
    }

    private fun onDisk(key: String): String? {
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CacheDB::class.java, "cache.db")
            .allowMainThreadQueries().build()
        // The connection is closed after each read, so every check opens the file afresh.
        return db.dao().get("$key-release").also { db.close() }
    }

    @Test
    fun storedValuesReadBackInTheirTypes() {
        CacheManager.putInt("coins", 42)
        CacheManager.putArray("follows", listOf("a", "b"))
        assertEquals(42, CacheManager.getInt("coins", 0))
        assertEquals(listOf("a", "b"), CacheManager.getArray("follows", String::class.java))
        assertEquals("none", CacheManager["never-stored", "none"])
    }

    @Test
    fun writesAndRemovalsReachTheDatabase() {
        CacheManager.put("custom_env", "local")
        // The test reads the database only after the main looper has run, so the write is expected
        // to be done by then.
        ShadowLooper.idleMainLooper()
        assertEquals("local", onDisk("custom_env"))

        CacheManager.put("custom_env", "online")
        ShadowLooper.idleMainLooper()
        assertEquals("online", onDisk("custom_env"))

        CacheManager.remove("custom_env")
        ShadowLooper.idleMainLooper()
        assertNull(onDisk("custom_env"))
        // Removal also clears the in-memory value, so a read with no default returns null.
        assertNull(CacheManager["custom_env"])
    }
}
