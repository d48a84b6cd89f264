/*
 * Shows an image clipped to a rounded rectangle, optionally shrunk inside a stroked border.
 * onSizeChanged precomputes the rectangles and corner radii from the current settings. onDraw
 * renders the image into an offscreen layer, masks it with a filled rounded path, then strokes the
 * border over it. One Path and one Paint serve both the mask and the border, and each is reset
 * before use.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * <pre>
 *     desc   : 设置圆角
 * </pre>
 */

public class RoundImageView extends AppCompatImageView {
  private int cornerRadius;
  private boolean isBorder;
  private int borderWidth;
  private int borderColor;

  private int width;
  private int height;

  private Path path = new Path();
  private Paint paint = new Paint();

  /**
   * Eight values, an x and a y radius for each of the four corners.
   */
  private float[] borderRadii = new float[8];
  private float[] srcRadii = new float[8];
  private RectF borderRectF = new RectF();
  private RectF srcRectF = new RectF();
  /**
   * DST_IN keeps the image already in the layer only where the mask path covers it.
   */
  private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

  public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public RoundImageView(Context context) {
    this(context, null);
  }

  public RoundImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);
    width = w;
    height = h;
    // Radii and rectangles are computed only here, so changes from the setters apply at the next
    // size change.
    calculateRadius();
    initBorderRectF();
    initSrcRectF();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // draw Image
    canvas.saveLayer(srcRectF, null, Canvas.ALL_SAVE_FLAG);
    // The image shrinks about the centre to make room for the border: width 100 and border 4 give
    // 0.92. With no border the scale is 1.
    canvas.scale((width - borderWidth * 2) * 1.0f / width,
        (height - borderWidth * 2) * 1.0f / height,
        width / 2.0f, height / 2.0f);
    super.onDraw(canvas);

    paint.reset();
    path.reset();
    path.addRoundRect(srcRectF, srcRadii, Path.Direction.CCW);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setXfermode(xfermode);
    canvas.drawPath(path, paint);
    paint.setXfermode(null);
    // restore composites the masked layer onto the canvas before the border is drawn over it.
    canvas.restore();

    if (isBorder) {
      drawBorders(canvas);
    }
  }

  public void setCornerRadius(int cornerRadius) {
    this.cornerRadius = cornerRadius;
  }

  public void setBorder(int cornerRadius, int strokeWidth, int strokeColor) {
    isBorder = true;
    this.borderWidth = strokeWidth;
    this.borderColor = strokeColor;
    this.cornerRadius = cornerRadius;
  }

  private void drawBorders(Canvas canvas) {
    drawRectFBorder(canvas, borderWidth, borderColor, borderRectF, borderRadii);
  }


  private void drawRectFBorder(Canvas canvas, int strokeWidth, int strokeColor, RectF rectF, float[] radius) {
    initBorderPaint(strokeWidth, strokeColor);
    path.addRoundRect(rectF, radius, Path.Direction.CCW);
    canvas.drawPath(path, paint);
  }

  private void initBorderPaint(int strokeWidth, int strokeColor) {
    // Clearing the path drops the mask shape, so only the border outline is stroked.
    path.reset();
    paint.setStrokeWidth(strokeWidth);
    paint.setColor(strokeColor);
    paint.setStyle(Paint.Style.STROKE);
  }

  private void calculateRadius() {
    for (int i = 0; i < borderRadii.length; i++) {
      borderRadii[i] = cornerRadius;
      // Mask corners are smaller by half the stroke so they follow the inside of the border:
      // radius 20 and border 4 give 18.
      srcRadii[i] = cornerRadius - borderWidth / 2.0f;
    }
  }

  private void initBorderRectF() {
    // The rectangle is inset by half the stroke so the whole stroke stays inside the view.
    borderRectF.set(borderWidth / 2.0f, borderWidth / 2.0f,
        width - borderWidth / 2.0f, height - borderWidth / 2.0f);
  }

  private void initSrcRectF() {
    srcRectF.set(0, 0, width, height);
  }

}
