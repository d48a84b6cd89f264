/*
 * Room database at version 1 whose only table is net_music; dao hands out its access object.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {NetMusicBean.class}, version = 1, exportSchema = false)
public abstract class NetMusicDatabase extends RoomDatabase {
    public abstract NetMusicDao dao();
}
