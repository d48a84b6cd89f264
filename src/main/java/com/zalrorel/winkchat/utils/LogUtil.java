/*
 * Logs at info, warn or error level, splitting messages whose encoded size exceeds 4050 bytes into
 * numbered pieces that each fit. i, e and w all funnel through log. Info and warn reach
 * android.util.Log only while IS_DEBUG is set; error always goes to BuglyLog.
 */
package com.zalrorel.winkchat.utils;

import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;

/**
 * 解决Log超过4K不能打印的问题
 */

public final class LogUtil {
    /**
     * 4096 − 46 = 4050 bytes, the most one piece may take once encoded with getBytes().
     */
    private static final int _4K = 4 * 1024 - 46;
    public static boolean IS_DEBUG;

    private static void log(int logLevel, String tag, String msg) {
        // Null and empty messages are replaced by placeholder text so a line is still printed.
        if (msg == null) {
            msg = "字符串为null";
        } else if (msg.length() == 0) {
            msg = "空字符串";
        }
        //一、若字符串小于4K，则直接打印
        if (msg.getBytes().length <= _4K) {
            switch (logLevel) {
                case Log.INFO:
                    logi(tag, msg);
                    break;
                case Log.ERROR:
                    loge(tag, msg);
                    break;
                case Log.WARN:
                    logw(tag, msg);
                    break;
                default:
                    break;
            }
            return;
        }

        //二、若字符串超出4K，则循环打印最多999行4K以内的字符串
        final int MAX_LINE = 999;

        int length = msg.length();
        int startIndex = 0;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < MAX_LINE; i++) {
            if (startIndex >= length) {
                return;
            }
            // The first pass already drops this to 4050 characters. While the encoded piece
            // exceeds 4050 bytes, it shrinks by 300, down to 1350. Example: with three-byte
            // characters, 4050 characters are 12150 bytes and are rejected. Shrinking continues
            // down to 1350 characters, exactly 4050 bytes, which passes.
            int lineLength = 4350;
            while (lineLength > 999) {
                //超出4K则逐步缩短本行长度，最短1350个字符
                lineLength -= 300;
                if (lineLength < 1350) {
                    lineLength = 1350;
                }
                int endIndex = startIndex + lineLength;
                int realEndIndex = endIndex > length ? length : endIndex;
                sb.delete(0, sb.length()).append(msg.substring(startIndex, realEndIndex));
                if (_4K < sb.toString().getBytes().length) {
                    continue;
                }

                switch (logLevel) {
                    case Log.INFO:
                        // The piece number is appended to the tag (tag0, tag1, …) so the pieces
                        // can be read back in order.
                        logi(tag + i, sb.toString());
                        break;
                    case Log.ERROR:
                        loge(tag + i, sb.toString());
                        break;
                    case Log.WARN:
                        logw(tag + i, sb.toString());
                        break;
                    default:
                        break;
                }

                // On the last piece endIndex may pass the end; the check at the top of the next
                // round then stops the loop.
                startIndex = endIndex;
                break;
            }
        }
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    private static void logi(String tag, String msg) {
        if (!IS_DEBUG) {
            return;
        }
        Log.i(tag, msg);
    }

    private static void loge(String tag, String msg) {
        BuglyLog.e(tag, msg);
    }

    private static void logw(String tag, String msg) {
        if (!IS_DEBUG) {
            return;
        }
        Log.w(tag, msg);
    }

    /**
     * info日志，为了支持拼接多个字符串时，依然不调用toString节约资源（包括从string常量池中进行查找字符串的相关资源损耗）
     *
     * @param tag          tag
     * @param lazyMsgCallBack LazyMsgCallBack的实现类
     * @see LogUtil.LazyMsgCallBack
     */
    public static void logILazyMsg(String tag, LogUtil.LazyMsgCallBack lazyMsgCallBack) {
        // getMsg is called only when debug logging is on, so the message is never built otherwise.
        if (IS_DEBUG && lazyMsgCallBack != null) {
            Log.i(tag, lazyMsgCallBack.getMsg());
        }
    }

    /**
     * info日志回调
     */
    interface LazyMsgCallBack {
        String getMsg();
    }
}
