/*
 * Small file helpers: a storage root set once at startup, whole-file text reads and writes,
 * recursive size and delete over folders, a readable size format and a request to the media
 * scanner. The only state kept between calls is rootPath, which stays empty until initRootPath
 * runs.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import java.io.File
import java.util.Locale

object FileUtil {
    /**
     * The root folder of the app's own files, made on first use.
     */
    var rootPath: String = ""
        private set

    @JvmStatic
    fun initRootPath(context: Context) {
        // Falls back to internal storage when getExternalFilesDir returns null, as it can when
        // external storage is unavailable; mkdirs does nothing when the folder already exists.
        rootPath = (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
        File(rootPath).mkdirs()
    }

    @JvmStatic
    fun loadFileAsString(path: String): String = File(path).readText()

    @JvmStatic
    fun loadFileAsString(file: File): String = file.readText()

    @JvmStatic
    fun writeTxtToFile(file: File, text: String?) {
        // Missing parent folders are made first so a write to a fresh path can succeed; a null
        // text leaves an empty file, and any old content is overwritten.
        file.parentFile?.mkdirs()
        file.writeText(text ?: "")
    }

    /**
     * The size of [file] in bytes, of everything inside when it is a folder.
     */
    @JvmStatic
    fun getFileSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { getFileSize(it) } ?: 0L else file.length()

    /**
     * A byte count as "512B", "1.50KB", "2.00MB" or "1.00GB".
     */
    @JvmStatic
    fun formatFileSize(size: Long): String = when {
        size < 1024 -> "${size}B"
        // Each band divides by 1024 once more: 1536 bytes gives 1.5, shown as "1.50KB". Locale.US
        // keeps the decimal point a dot whatever the device locale.
        size < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", size / 1024.0)
        size < 1024 * 1024 * 1024 -> String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024)
        else -> String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024 / 1024)
    }

    /**
     * Deletes what [path] holds, and the folder itself too when [deleteThisPath].
     */
    @JvmStatic
    fun deleteFolderFile(path: String, deleteThisPath: Boolean) {
        val file = File(path)
        // Children go first, always with themselves included, because File.delete fails on a
        // non-empty folder; listFiles returns null on an unreadable folder, which is then skipped.
        if (file.isDirectory) file.listFiles()?.forEach { deleteFolderFile(it.absolutePath, true) }
        // With deleteThisPath false a folder is emptied but kept, while a plain file is deleted
        // either way.
        if (deleteThisPath || !file.isDirectory) file.delete()
    }

    /**
     * Asks the media scanner to index [file], so new media shows in the media store.
     */
    @JvmStatic
    fun updateMediaLib(context: Context, file: File) {
        // Folders go to MediaScannerConnection.scanFile by path; single files go by the scan-file
        // broadcast with a file uri.
        if (file.isDirectory) {
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
        } else {
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        }
    }
}
