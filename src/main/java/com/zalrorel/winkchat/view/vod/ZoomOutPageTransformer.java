/*
 * ViewPager calls transformPage for each visible page with its offset from the centre, where 0 is
 * centred and -1 or 1 is one page width away; pages beyond that are made fully transparent.
 */
package com.zalrorel.winkchat.view.vod;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade a little as they slide away, and come back to full size in the middle.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setAlpha(0f);
            return;
        }
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Alpha maps the scale range 0.85 to 1 onto 0.5 to 1. For example, at position 0.1 the
        // scale is 0.9 and alpha is 0.5 + 0.05/0.15 × 0.5, about 0.67. From an offset of 0.15
        // outward, the scale stays at 0.85 and alpha at 0.5.
        view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
