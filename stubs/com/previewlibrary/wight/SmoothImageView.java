// Stands in for ZoomPreviewPicture's SmoothImageView (com.previewlibrary, not served): a PhotoView that fades and
// grows in when a preview opens and fades out when it closes; with drag on, pulling the unzoomed picture up or
// down fades it, and letting go past sensitivity of the view's height closes the preview.
package com.previewlibrary.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.senab2.photoview2.PhotoView;

public class SmoothImageView extends PhotoView {
    private static final long DURATION = 300;

    private boolean drag;
    private float sensitivity;
    private float downY;
    private boolean dragging;
    private OnAlphaChangeListener alphaChangeListener;
    private TransformOutListener transformOutListener;

    public SmoothImageView(Context context) {
        this(context, null);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrag(boolean drag, float sensitivity) {
        this.drag = drag;
        this.sensitivity = sensitivity;
    }

    public void setAlphaChangeListener(OnAlphaChangeListener listener) {
        alphaChangeListener = listener;
    }

    /** Told when a drag has closed the preview. */
    public void setTransformOutListener(TransformOutListener listener) {
        transformOutListener = listener;
    }

    /**
     * The thumbnail bounds play no part here: this stub fades and grows in place from 80%, whereas
     * the library's animates the picture out of its thumbnail's rectangle.
     */
    public void transformIn(OnTransformListener listener) {
        setAlpha(0f);
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).withEndAction(() -> {
            if (listener != null) {
                listener.onTransformCompleted();
            }
        });
    }

    /**
     * Likewise it shrinks in place here, whereas the library's shrinks the picture back into its
     * thumbnail.
     */
    public void transformOut(OnTransformListener listener) {
        animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(DURATION).withEndAction(() -> {
            if (listener != null) {
                listener.onTransformCompleted();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!drag || getScale() > 1f || event.getPointerCount() > 1) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                dragging = dragging || Math.abs(dy) > getHeight() / 20f;
                if (dragging) {
                    setTranslationY(dy);
                    float alpha = Math.max(0f, 1f - Math.abs(dy) / getHeight());
                    if (alphaChangeListener != null) {
                        alphaChangeListener.onAlphaChange(alpha);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (Math.abs(getTranslationY()) > getHeight() * sensitivity && transformOutListener != null) {
                        transformOutListener.onTransformOut();
                    } else {
                        setTranslationY(0);
                        if (alphaChangeListener != null) {
                            alphaChangeListener.onAlphaChange(1f);
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnAlphaChangeListener {
        void onAlphaChange(float alpha);
    }

    public interface TransformOutListener {
        void onTransformOut();
    }

    public interface OnTransformListener {
        void onTransformCompleted();
    }
}
