/*
 * Glide bitmap transformation that draws the source into a pooled ARGB_8888 bitmap shrunk by the
 * sampling factor, then passes that copy, the radius and the factor to BlurBitmapUtil with the
 * application context. equals, hashCode and updateDiskCacheKey all derive from radius and scale,
 * so two instances built with the same pair give the same cache identity.
 */
package com.zalrorel.winkchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.zalrorel.winkchat.utils.BlurTransformation.1";
    private static final int VERSION = 1;

    private float radius;
    private float scale;

    /**
     * Default radius for the no-argument constructor; the default sampling of 1 keeps full size.
     */
    private static float MAX_RADIUS = 25f;
    private static float DEFAULT_DOWN_SAMPLING = 1f;

    public BlurTransformation() {
        this(MAX_RADIUS, DEFAULT_DOWN_SAMPLING);
    }

    public BlurTransformation(float radius) {
        this(radius, DEFAULT_DOWN_SAMPLING);
    }

    public BlurTransformation(float radius, float sampling) {
        this.radius = radius;
        this.scale = sampling;
    }

    @Override
    protected Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The float product is truncated, e.g. a 400x300 source with scale 0.5 gives 200x150; a
        // scale small enough to truncate a side to 0 yields a zero dimension.
        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas makes the full-size draw at (0,0) fill the smaller bitmap, and the
        // filter flag smooths that downscale; outWidth and outHeight are not used.
        canvas.scale(scale, scale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        //高斯模糊化
        return BlurBitmapUtil.blurBitmap(SampleApplicationLike.getApp(),bitmap, radius,scale);
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + scale + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return other.radius == radius && other.scale == scale;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Radius and scale are weighted differently so both change the hash, e.g. radius 25 and
        // scale 1 add 2501000 to the ID hash before truncation to int.
        return (int) (ID.hashCode() + radius * 100000f + scale * 1000f);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key is ID followed by the float strings, e.g. radius 25 and scale 1 append
        // "25.01.0".
        messageDigest.update((ID + radius + scale).getBytes(CHARSET));
    }



}
