/*
 * One row of upload_music. The song's file path is its only column and also its non-null primary
 * key.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A local song file already uploaded to the room's music library.
 */
@Entity(tableName = "upload_music")
public class UploadedMusicBean {
    @PrimaryKey
    @NonNull
    public String path;
}
