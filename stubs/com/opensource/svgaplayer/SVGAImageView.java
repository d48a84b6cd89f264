// Stands in for SVGAPlayer's SVGAImageView: plays the SVGADrawable it holds and runs the callback. A stand-in
// animation has no frames, so a run of `loops` passes (loops > 0) finishes at once, on the main thread, and an
// endless one (loops = 0) runs until stopAnimation.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;
    private int loops;
    private boolean animating;
    private final Runnable finish = () -> {
        animating = false;
        if (callback != null) callback.onFinished();
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem, new SVGADynamicEntity()));
    }

    public void startAnimation() {
        if (!(getDrawable() instanceof SVGADrawable)) return;
        stopAnimation();
        animating = true;
        // Only onFinished is ever called here, whereas SVGAPlayer's also calls onStep each frame.
        if (loops > 0) post(finish);
    }

    /**
     * The frame is ignored here, whereas SVGAPlayer's moves to it first.
     */
    public void stepToFrame(int frame, boolean andPlay) {
        stopAnimation();
        if (andPlay) startAnimation();
    }

    public void stopAnimation() {
        removeCallbacks(finish);
        animating = false;
    }
}
