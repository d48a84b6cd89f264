/*
 * Room access to net_music. insert overwrites any row with the same id, and getList returns every
 * stored row in no promised order.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NetMusicDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(NetMusicBean bean);

    @Query("SELECT * FROM net_music")
    List<NetMusicBean> getList();
}
