/*
 * Room database at version 1 whose only table is upload_music, kept apart from the net_music
 * database; dao gives its access object.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {UploadedMusicBean.class}, version = 1, exportSchema = false)
public abstract class UploadedMusicDatabase extends RoomDatabase {
    public abstract UploadedMusicDao dao();
}
