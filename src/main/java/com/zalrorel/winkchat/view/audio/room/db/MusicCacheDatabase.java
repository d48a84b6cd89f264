/*
 * Declares the Room database at version 1 with music_cache as its only table, reached through
 * dao().
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {MusicCacheBean.class}, version = 1, exportSchema = false)
public abstract class MusicCacheDatabase extends RoomDatabase {
    public abstract MusicCacheDao dao();
}
