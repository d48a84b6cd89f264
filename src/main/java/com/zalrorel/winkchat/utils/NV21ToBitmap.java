/*
 * Converts NV21 camera frames to ARGB bitmaps with RenderScript's YUV-to-RGB intrinsic, and joins
 * bitmaps side by side on a canvas. The constructor creates the RenderScript context and intrinsic
 * once, and nv21ToBitmap reuses them and its allocations across calls.
 */
package com.zalrorel.winkchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public class NV21ToBitmap {
    /* type */
    private Type.Builder yuvType;
    private Type.Builder rgbaType;
    /* allocation */
    private Allocation in;
    private Allocation out;
    /* render script */
    private RenderScript rs;
    private ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;
    /**
     * 初始化 RenderScript
     * @param context App's Context
     */
    public NV21ToBitmap(Context context){
        rs = RenderScript.create(context);
        yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
    }

    public Bitmap nv21ToBitmap(byte[] data, int width, int height) {
        // Allocations are sized only on the first call, from that call's data length, width and
        // height, so later frames must match. A 640×480 NV21 frame is 640·480·3/2 = 460800 bytes.
        if (yuvType == null){
            yuvType = new Type.Builder(rs, Element.U8(rs)).setX(data.length);
            in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);
            rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
            out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
        }
        in.copyFrom(data);
        // The input must be bound before forEach writes the converted pixels into out.
        yuvToRgbIntrinsic.setInput(in);
        yuvToRgbIntrinsic.forEach(out);
        // A new bitmap is created on every call, so each returned frame is separate from the
        // allocations.
        Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.copyTo(bmpout);
        return bmpout;
    }
    /**
     * 三个bitmap拼合起来
     */
    public static Bitmap add3Bitmap(Bitmap bitmap_1 ,Bitmap bitmap_2 ,Bitmap bitmap_3){
        // The canvas is only as wide as the first two bitmaps, and the third is drawn last,
        // right-aligned over them. Example: widths 100, 80 and 50 give a 180-wide canvas with the
        // third at x=130, covering the second's right part. RGB_565 drops alpha.
        Bitmap bitmap = Bitmap.createBitmap(
                bitmap_1.getWidth() + bitmap_2.getWidth(),
                Math.max(Math.max(bitmap_1.getHeight(),bitmap_2.getHeight()),bitmap_3.getHeight()),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap_1,0,0,null);
        canvas.drawBitmap(bitmap_2,bitmap_1.getWidth(),0,null);
        canvas.drawBitmap(bitmap_3,bitmap_1.getWidth()+bitmap_2.getWidth()-bitmap_3.getWidth(),0,null);
        return bitmap;
    }

    /**
     * 两个bitmap拼合起来
     */
    public static Bitmap add2Bitmap(Bitmap bitmap_1 ,Bitmap bitmap_2){
        Bitmap bitmap = Bitmap.createBitmap(
                bitmap_1.getWidth() + bitmap_2.getWidth(),
                Math.max(bitmap_1.getHeight(),bitmap_2.getHeight()),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap_1,0,0,null);
        canvas.drawBitmap(bitmap_2,bitmap_1.getWidth(),0,null);
        return bitmap;
    }
}
