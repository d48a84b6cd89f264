/*
 * Room entity for music_cache whose only column, path, is also the primary key.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A local song the user picked to upload; two beans are equal when their paths are.
 */
@Entity(tableName = "music_cache")
public class MusicCacheBean {
    @PrimaryKey
    @NonNull
    public String path;

    public MusicCacheBean(@NonNull String path) {
        this.path = path;
    }

    /**
     * A null or non-MusicCacheBean argument is never equal; hashCode uses path too, so equal beans
     * hash alike in sets and maps.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof MusicCacheBean && path.equals(((MusicCacheBean) obj).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
