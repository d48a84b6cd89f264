/*
 * Room DAO over exit_music: replace-on-conflict insert, delete by primary key, clear all, and read
 * all.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ExitMusicDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ExitMusicBean... beans);

    @Delete
    void delete(ExitMusicBean bean);

    @Query("DELETE FROM exit_music")
    void deleteAll();

    /**
     * No ORDER BY, so rows are not sorted by index here.
     */
    @Query("SELECT * FROM exit_music")
    List<ExitMusicBean> getAll();
}
