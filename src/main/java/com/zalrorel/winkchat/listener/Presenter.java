/*
 * One method for every click, so the implementer tells views apart by the View passed in.
 */
package com.zalrorel.winkchat.listener;

import android.view.View;

/**
 * Click handler that data-bound layouts call for their clickable views.
 */
public interface Presenter {
    void onClick(View view);
}
