// Stands in for PictureSelector's media loader: reads one kind of media (PictureMimeType.ofImage, ofVideo or
// ofAudio) from MediaStore through the content resolver, newest first and empty files left out, off the main
// thread, and hands the folders to the listener on the main thread: one folder holding all of them, then one per
// directory (no folders when there is no media). A query MediaStore refuses ends in loadMediaDataError.
// From Android Q on, a media path is its content uri, as the picker gives it.
package com.luck.picture.lib.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalMediaLoader {
    public interface LocalMediaLoadListener {
        void loadComplete(List<LocalMediaFolder> folders);

        default void loadMediaDataError() {
        }
    }

    private final Context context;
    private final int type;

    public LocalMediaLoader(Context context, int type) {
        this.context = context.getApplicationContext();
        this.type = type;
    }

    public void loadAllMedia(LocalMediaLoadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                List<LocalMediaFolder> folders = load();
                main.post(() -> listener.loadComplete(folders));
            } catch (RuntimeException e) {
                main.post(listener::loadMediaDataError);
            }
        }).start();
    }

    private List<LocalMediaFolder> load() {
        Uri uri = type == PictureMimeType.ofAudio() ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : type == PictureMimeType.ofVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<String> projection = new ArrayList<>(Arrays.asList(MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE));
        if (type != PictureMimeType.ofImage()) projection.add(MediaStore.Video.VideoColumns.DURATION);
        // The all-media folder is simply named all here, where PictureSelector takes its name from
        // its resources.
        LocalMediaFolder all = new LocalMediaFolder("all");
        Map<String, LocalMediaFolder> byDir = new LinkedHashMap<>();
        try (Cursor c = context.getContentResolver().query(uri, projection.toArray(new String[0]),
                MediaStore.MediaColumns.SIZE + ">0", null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (c == null) throw new IllegalStateException("MediaStore is not available");
            while (c.moveToNext()) {
                LocalMedia media = new LocalMedia();
                media.setId(c.getLong(0));
                String data = c.getString(1);
                media.setPath(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? ContentUris.withAppendedId(uri, media.getId()).toString() : data);
                media.setFileName(c.getString(2));
                media.setMimeType(c.getString(3));
                media.setWidth(c.getInt(4));
                media.setHeight(c.getInt(5));
                media.setSize(c.getLong(6));
                if (type != PictureMimeType.ofImage()) media.setDuration(c.getLong(7));
                media.setChooseModel(type);
                all.getImages().add(media);
                File dir = new File(data == null ? "" : data).getParentFile();
                String dirName = dir == null ? "" : dir.getName();
                LocalMediaFolder folder = byDir.get(dirName);
                if (folder == null) byDir.put(dirName, folder = new LocalMediaFolder(dirName));
                folder.getImages().add(media);
            }
        }
        List<LocalMediaFolder> folders = new ArrayList<>();
        if (!all.getImages().isEmpty()) {
            folders.add(all);
            folders.addAll(byDir.values());
        }
        return folders;
    }
}
