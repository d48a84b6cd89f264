/*
 * Declares the Room database at version 1 with exit_music as its only table, reached through
 * dao().
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {ExitMusicBean.class}, version = 1, exportSchema = false)
public abstract class ExitMusicDatabase extends RoomDatabase {
    public abstract ExitMusicDao dao();
}
