/*
 * Maps to the exit_music table with path as primary key, so each path has exactly one row.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A song of the room's background music list, kept with its place in the list so the list comes
 * back in order.
 */
@Entity(tableName = "exit_music")
public class ExitMusicBean {
    @PrimaryKey
    @NonNull
    public String path;
    public int index;

    public ExitMusicBean(@NonNull String path, int index) {
        this.path = path;
        this.index = index;
    }

    /**
     * Stores index -1; this is enough for delete, which matches on path alone.
     */
    public ExitMusicBean(@NonNull String path) {
        this(path, -1);
    }
}
