/*
 * Holds the app's custom permission names as string constants, so code can refer to them by field
 * instead of repeating the literal strings.
 */
package com.zalrorel.winkchat;

public final class Manifest {
    /**
     * Every name starts with the package name; three of them also carry the store2 segment that
     * appears in the application id.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalrorel.winkchat.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.zalrorel.winkchat.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.zalrorel.winkchat.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.zalrorel.winkchat.store2.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.zalrorel.winkchat.store2.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.zalrorel.winkchat.store2.permission.PUSH_WRITE_PROVIDER";
        public static final String RECEIVE_MSG = "com.zalrorel.winkchat.permission.RECEIVE_MSG";
    }
}
