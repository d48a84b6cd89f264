/*
 * Computes MD5 digests and returns them as hex text via HexDump, from a string, a byte array, or a
 * file read in blocks.
 */
package com.zalrorel.winkchat.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    /**
     * 求字符串的md5值
     *
     * @param str
     * @return md5数字字符串
     */
    public static String getStringMD5(String str) {
        // Null or whitespace-only input returns null instead of being hashed.
        if (str == null || str.trim().length() < 1) {
            return null;
        }
        return getMD5(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 求byte[]的md5值
     *
     * @param bts byte[]
     * @return md5
     */
    public static String getMD5(byte[] bts) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bts);
            return HexDump.toHex(digest);
        } catch (Exception e) {
            // Any failure, such as the algorithm being unavailable, is rethrown unchecked, so
            // callers need no try block.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 求大文件byte[]的md5值
     *
     * @param filepath 文件的绝对路径
     * @return md5
     */
    public static String getStreamMD5(String filepath) {
        // Reading in 4096-byte blocks keeps memory flat for large files. Any error, such as a
        // missing file, is printed and null is returned, and the finally block closes the stream
        // on every path.
        BufferedInputStream bis = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            bis = new BufferedInputStream(new FileInputStream(filepath));
            int len = 0;
            byte[] bytes = new byte[4096];
            while ((len = bis.read(bytes)) > 0) {
                digester.update(bytes, 0, len);
            }
            bis.close();
            return HexDump.toHex(digester.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return null;
    }
}
