/*
 * Checks the rules that the three Room databases behind the room's music keep. Each test builds
 * its database with main-thread queries allowed, because the DAOs are called directly on the test
 * thread. The first test checks that the background-music list keeps one entry per path, that
 * inserting a path again replaces its index, and that entries are deleted by path. The second test
 * checks that duplicate paths leave one cache entry, while in the uploaded-songs table they fail
 * the whole insert.
 */
package com.zalrorel.winkchat.view.audio.room.db

import android.database.sqlite.SQLiteConstraintException
import androidx.room.Room
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MusicDatabaseTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun backgroundMusicListComesBackInItsOrder() {
        // The database file name, exit_music2, is given as it stands.
        val dao = Room.databaseBuilder(app, ExitMusicDatabase::class.java, "exit_music2").allowMainThreadQueries().build().dao()
        dao.insert(ExitMusicBean("/music/b.mp3", 1), ExitMusicBean("/music/a.mp3", 0), ExitMusicBean("/music/c.mp3", 2))
        // Only the path is given, yet b's entry is removed, so deletion matches on the path alone.
        dao.delete(ExitMusicBean("/music/b.mp3"))
        // Inserting c again does not throw. Its index changes from 2 to 1, which leaves a at 0 and
        // c at 1.
        dao.insert(ExitMusicBean("/music/c.mp3", 1))
        // The rows are sorted by index before comparing, so the test does not rely on the order
        // getAll returns.
        assertEquals(listOf("/music/a.mp3" to 0, "/music/c.mp3" to 1), dao.getAll().sortedBy { it.index }.map { it.path to it.index })
        dao.deleteAll()
        assertTrue(dao.getAll().isEmpty())
    }

    @Test
    fun pickedAndUploadedSongsKeepOnePathEach() {
        val cache = Room.databaseBuilder(app, MusicCacheDatabase::class.java, "music").allowMainThreadQueries().build().dao()
        // Inserting a twice does not throw, and only one row for it remains.
        cache.insert(MusicCacheBean("/music/a.mp3"), MusicCacheBean("/music/a.mp3"), MusicCacheBean("/music/b.mp3"))
        cache.delete(MusicCacheBean("/music/b.mp3"))
        // The comparison uses MusicCacheBean equality, made from the path alone.
        assertEquals(listOf(MusicCacheBean("/music/a.mp3")), cache.all)

        val uploaded = Room.databaseBuilder(app, UploadedMusicDatabase::class.java, "uploaded").allowMainThreadQueries().build().dao()
        uploaded.insert(UploadedMusicBean().apply { path = "/music/a.mp3" })
        // A path already stored fails the whole batch, so the new path in it is not kept either.
        try {
            uploaded.insert(UploadedMusicBean().apply { path = "/music/b.mp3" }, UploadedMusicBean().apply { path = "/music/a.mp3" })
        } catch (expected: SQLiteConstraintException) {
        }
        // Only a's first insert remains; b from the failed batch was not kept.
        assertEquals(listOf("/music/a.mp3"), uploaded.getAll().map { it.path })
    }
}
