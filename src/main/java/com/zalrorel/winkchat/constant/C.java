/*
 * Keeps process-wide values in plain static fields that any code reads and writes without locking;
 * initCanShock must run once at start before isCanShock or CACHE_DIR are read.
 */
package com.zalrorel.winkchat.constant;

import android.content.Context;
import android.os.Vibrator;

/**
 * Values the app keeps for the running process.
 */
public class C {
    /**
     * Token of the last wallet password check, sent with wallet changes.
     */
    public static String WALLET_TOKEN = "";
    /**
     * IM token from the last login.
     */
    public static String NIM_TOKEN = "";
    /**
     * Time in seconds of the last configuration fetch; 0 asks for the whole configuration.
     */
    public static int configSuccessTime = 0;
    /**
     * Whether the TCP socket is in use and should be kept connected.
     */
    public static boolean isTcpSocket = true;
    /**
     * The app's cache folder, known from initCanShock on.
     */
    public static String CACHE_DIR;

    /**
     * False until initCanShock runs, so isCanShock answers false before then.
     */
    private static boolean canShock;

    /**
     * Run at start: notes whether the device can vibrate, and the cache folder.
     */
    public static void initCanShock(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service counts as no vibrator.
        canShock = vibrator != null && vibrator.hasVibrator();
        // CACHE_DIR stays null until this line has run.
        CACHE_DIR = context.getCacheDir().getAbsolutePath();
    }

    public static boolean isCanShock() {
        return canShock;
    }
}
