/*
 * Callbacks that a download reports through, separate ones for progress, completion and failure.
 */
package com.zalrorel.winkchat.listener;

/**
 * Progress of a file download: progress runs from 0 to 1.
 */
public interface DownloadListener {
    void onProgress(float progress);

    void onFinish();

    void onFailed(Exception e);
}
