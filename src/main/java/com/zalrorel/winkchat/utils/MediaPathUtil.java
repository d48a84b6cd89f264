/*
 * Copies the content behind a Uri into the app's internal files directory, names the copy after
 * the Uri path's last segment, and returns its absolute path or null. getFilePathFromURI drives
 * the work: getFileName picks the name, copyFile opens the content, and copyStream moves the
 * bytes.
 */
package com.zalrorel.winkchat.utils;

import android.content.Context;
import android.net.Uri;

import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaPathUtil {

    public static String getFilePathFromURI(Context context, Uri uri) {
        File root = context.getFilesDir();
        String displayName = getFileName(uri);
        if (!TextUtils.isEmpty(displayName)) {
            File file = new File(root + File.separator + displayName);
            try {
                // Rejects names that resolve outside the files directory. A last segment of ".."
                // makes the canonical path the directory's parent, which lacks the
                // root-plus-separator prefix, so null is returned before anything is written.
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    return null;
                }
                copyFile(context, uri, file);
                return file.getAbsolutePath();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String getFileName(Uri fileUri) {
        if (fileUri == null) return null;
        String fileName = null;
        String path = fileUri.getPath();
        // A path containing no '/' gives a null name, which the caller turns into a null result.
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    public static void copyFile(Context context, Uri fileUri, File file) throws Exception {
        InputStream stream = context.getContentResolver().openInputStream(fileUri);
        if (stream == null) {
            return;
        }
        OutputStream outputStream = new FileOutputStream(file);
        copyStream(stream, outputStream);
        stream.close();
        outputStream.close();
    }

    /**
     * Copies through 2048-byte buffered wrappers and returns the number of bytes copied. Both
     * streams are closed here, with close errors ignored.
     */
    public static int copyStream(final InputStream input, final OutputStream output)
            throws Exception, IOException {
        final int bufferSize = 2048;
        final byte[] buffer = new byte[bufferSize];
        final BufferedInputStream in = new BufferedInputStream(input, bufferSize);
        final BufferedOutputStream out = new BufferedOutputStream(output, bufferSize);
        int count = 0, n;
        try {
            while ((n = in.read(buffer, 0, bufferSize)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return count;
    }
}
