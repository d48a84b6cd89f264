/*
 * Single callback that receives an inflated view so the caller can set it up.
 */
package com.zalrorel.winkchat.listener;

import android.view.View;

/**
 * Fills a dialog's or item's inflated view.
 */
public interface InitView {
    void initView(View view);
}
