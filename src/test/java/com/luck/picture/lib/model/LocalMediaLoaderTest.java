/*
 * Tests LocalMediaLoader against a MediaStore images table kept in an in-memory SQLite database.
 * The table is registered under MediaStore's authority, so the loader's content-resolver queries
 * land in it. putImage inserts rows through the resolver. load runs the loader and turns its
 * callback into strings: one per folder, its name followed by each media path, then a final done,
 * or else a single error. Each test registers the provider afresh before it inserts anything.
 */
package com.luck.picture.lib.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaLoaderTest {
    /** MediaStore's images table, in an in-memory SQLite database. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Opened in onCreate and kept for the provider's life; each setupContentProvider call
         * makes a new provider with a new, empty table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLite open an in-memory database, so no rows outlive the
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, width INTEGER, height INTEGER, _size INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored and every query reads the images table; projection and selection
            // go straight to SQLite, so naming a column the table lacks throws, and the error test
            // depends on that.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table Uri with the new row id appended, for example the external images
            // Uri plus /1 for the first row; the tests later expect these same Uris as the media
            // paths.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Uri putImage(String path, long size, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // The display name is the part after the last slash, so /sdcard/DCIM/Camera/a.jpg gives
        // a.jpg.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // Width, height and type are the same for every row; only path, size and date_added vary
        // between images.
        values.put(MediaStore.MediaColumns.WIDTH, 640);
        values.put(MediaStore.MediaColumns.HEIGHT, 480);
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static List<String> load(int type) throws InterruptedException {
        List<String> result = new ArrayList<>();
        new LocalMediaLoader(RuntimeEnvironment.getApplication(), type)
                .loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
                    @Override
                    public void loadComplete(List<LocalMediaFolder> folders) {
                        for (LocalMediaFolder folder : folders) {
                            StringBuilder line = new StringBuilder(folder.getName());
                            for (LocalMedia media : folder.getImages()) line.append(' ').append(media.getPath());
                            result.add(line.toString());
                        }
                        result.add("done");
                    }

                    @Override
                    public void loadMediaDataError() {
                        result.add("error");
                    }
                });
        // Waits at most 500 turns of 10 ms, about 5 s. loadComplete fills the list in a single
        // call, so the first non-empty look already holds the whole result.
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(10);
            // Runs whatever is queued on the main looper, so a result delivered there can arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void listsTheImagesInMediaStoreNewestFirstByFolder() throws InterruptedException {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Uri older = putImage("/sdcard/DCIM/Camera/a.jpg", 2000, 100);
        Uri newest = putImage("/sdcard/Pictures/b.jpg", 3000, 300);
        Uri middle = putImage("/sdcard/DCIM/Camera/c.jpg", 1000, 200);
        // This row is the newest by date_added but has size 0, and the expected lists leave it
        // out, so the loader is expected to skip empty files.
        putImage("/sdcard/DCIM/Camera/empty.jpg", 0, 400);

        // Expected: the all folder with images ordered by date_added descending (300, 200, 100),
        // then each folder named after the file's parent directory (Pictures with b.jpg; Camera
        // with c.jpg, then a.jpg), then done.
        assertEquals(List.of("all " + newest + " " + middle + " " + older,
                "Pictures " + newest, "Camera " + middle + " " + older, "done"), load(PictureMimeType.ofImage()));
    }

    @Test
    public void reportsAnErrorWhenMediaStoreRefusesTheQuery() throws InterruptedException {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // this store's table has no duration column, which a video query asks for
        assertEquals(List.of("error"), load(PictureMimeType.ofVideo()));
    }
}
