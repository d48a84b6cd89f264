/*
 * One row of the net_music table, keyed by id. Room leaves the @Ignore field uploader out of the
 * table, so it lives only in memory.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.zalrorel.winkchat.model.beans.UserInfo;

/**
 * A song of the online music library; path is where its downloaded file lies, once it is
 * downloaded.
 */
@Entity(tableName = "net_music")
public class NetMusicBean {
    @PrimaryKey
    public int id;
    public String title;
    public String artist;
    public String url;
    public String path;
    @Ignore
    public UserInfo uploader;
}
