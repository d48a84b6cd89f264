/*
 * Room DAO over music_cache: replace-on-conflict insert, delete by path, and read all rows.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MusicCacheDao {
    /**
     * Inserting a path already stored replaces its row, so duplicates never appear.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MusicCacheBean... beans);

    @Delete
    void delete(MusicCacheBean bean);

    @Query("SELECT * FROM music_cache")
    List<MusicCacheBean> getAll();
}
