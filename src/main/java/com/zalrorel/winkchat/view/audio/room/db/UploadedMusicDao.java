/*
 * Room access to upload_music. insert uses Room's default abort strategy, so inserting a path
 * already stored throws. delete matches rows by path.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface UploadedMusicDao {
    @Insert
    void insert(UploadedMusicBean... bean);

    @Delete
    void delete(UploadedMusicBean book);

    @Query("SELECT*FROM upload_music")
    List<UploadedMusicBean> getAll();
}
