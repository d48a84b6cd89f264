/*
 * Finds the single most recently added image in the media store.
 */
package com.zalrorel.winkchat.utils

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore

object LastImageUtils {
    /**
     * The newest photo in the media store: when it was added (epoch seconds) and its uri; null
     * when there is none.
     */
    fun getLatestPhoto(context: Context): Pair<Long, String>? {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Sorting by DATE_ADDED descending puts the newest row first, and only that row is read;
        // use closes the cursor even on the early return, and a null cursor gives null like an
        // empty result.
        context.contentResolver.query(
            uri, arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use {
            // Column 1 is DATE_ADDED and column 0 is _ID, following the projection order; the id
            // is appended to the collection uri to make a content uri.
            if (it.moveToFirst()) return it.getLong(1) to ContentUris.withAppendedId(uri, it.getLong(0)).toString()
        }
        return null
    }
}
