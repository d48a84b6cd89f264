/*
 * Reads media durations through MediaMetadataRetriever and hands a video path on for upload.
 * getMediaLength picks the data source by the path's scheme and frees the retriever on every exit.
 * zipVideo calls its callback at once, on the calling thread.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

/**
 * Video lengths, and the upload preparation, which here is a stand-in: no video encoder ships with
 * the app, so videos go up as they are.
 */
object VideoUtil {
    /**
     * Told the path of the video ready to upload.
     */
    interface CutVideoCallback {
        fun complete(newPath: String)
    }

    /**
     * The length of the media at [path] (a file path or a content uri) in ms; 0 when it can't be
     * read.
     */
    @JvmStatic
    fun getMediaLength(path: String?): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            // A content: uri needs a Context to be resolved; anything else goes to the path form.
            if (path?.startsWith("content:") == true) retriever.setDataSource(Utils.getContext(), Uri.parse(path))
            else retriever.setDataSource(path)
            // The duration comes as a decimal string of ms, so "12345" gives 12345; a missing or
            // non-numeric value gives 0.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            // Runs after the return value is worked out, so the retriever is freed on success and
            // on failure.
            retriever.release()
        }
    }

    /**
     * Prepares the video at [path] for upload. No video encoder ships with the app here, so the
     * video goes as it is: [callback] gets [path] back.
     */
    @JvmStatic
    fun zipVideo(context: Context, path: String, start: Int, maxLength: Int, compress: Boolean, callback: CutVideoCallback) {
        // The callback runs before zipVideo returns, with the same path it was given.
        callback.complete(path)
    }
}
