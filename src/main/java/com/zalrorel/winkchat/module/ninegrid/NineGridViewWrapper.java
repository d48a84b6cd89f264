/*
 * Image view that paints private-photo overlays on top of its normal image. onDraw picks one of
 * three overlays by checking the imageInfo private flag, whether its uid matches the logged-in
 * user, and its locked flag. When the context implements INetObserver, the constructor subscribes
 * to String events on the RxBus2 bus. A "refresh-<mid>" event for this image clears the lock and
 * redraws. setInfo must supply imageInfo before the first draw or bus event.
 */
package com.zalrorel.winkchat.module.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class NineGridViewWrapper extends ImageView {
    /**
     * Colour in ARGB form with alpha 0x88 on black; it is used only to fill the owner's caption
     * strip.
     */
    private int maskColor = 0x88000000; //遮罩颜色
    /**
     * Given in sp here; the constructor converts it to pixels once.
     */
    private float textSize = 14; //文字大小
    private int textColor = 0xffeeeeee; //文字颜色
    private String msg = ""; //文字
    private TextPaint textPaint;
    public ImageInfo imageInfo;

    public NineGridViewWrapper(Context context) {
        this(context, null);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        msg = context.getString(R.string.Private_Photo);
        // Converts using the display's scaledDensity; with a scaledDensity of 2.0, 14 sp becomes
        // 28 px.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getContext().getResources().getDisplayMetrics());
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        if (context != null) {
            // The subscription goes to the host's add method; the view keeps no reference to it.
            if (context instanceof INetObserver) {
                ((INetObserver) context).add(RxBus2.getInstance().toObservable(String.class).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        (refresh) -> {
                            // Only the event for this image's mid matches; for example, mid 42
                            // needs the string "refresh-42".
                            if (("refresh-"+imageInfo.mid).equals(refresh)) {
                                reDraw();
                            }
                        }, crash -> {
                            // Stream errors go to Bugly's caught-exception reporting instead of
                            // being rethrown.
                            CrashReport.postCatchedException(crash);
                        }
                ));
            }
        }
    }
    /**
     * Clearing locked makes the next onDraw choose drawBitmap instead of drawBlueIcon.
     */
    private void reDraw(){
        imageInfo.locked = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For non-private images, only ImageView's normal drawing happens.
        if(imageInfo.isPrivate){
            // A logged-out viewer gets an empty id and is compared as a non-owner.
            String myId = UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED ? UserManager.getInstance().getUserId() : "";
            if (imageInfo.uid.equals(myId)) {
                drawMyPrivate(canvas);
            } else {
                if (imageInfo.locked) {
                    drawBlueIcon(canvas);
                } else {
                    drawBitmap(canvas);
                }
            }
        }

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    private void drawMyPrivate(Canvas canvas) {
        // With a height of 200, the strip covers rows 158 to 200 and the text baseline sits at
        // 190, so the text lies inside the strip.
        int height = getHeight() - 10;
        Paint paint = new Paint();
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect(0, height - 32, getWidth(), getHeight());
        canvas.drawRect(rect, paint);
        canvas.drawText(msg, getWidth() / 2, height, textPaint);
    }

    private void drawBitmap(Canvas canvas) {
        Paint paint = new Paint();
        // The bitmap is decoded from resources on every draw and placed 10 px in from the top-left
        // corner.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_yjs3);
        canvas.drawBitmap(bitmap, 10, 10, paint);
    }

    private void drawBlueIcon(Canvas canvas) {
        Paint paint = new Paint();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_img);
        // The icon's top-left corner is placed 20 px left of centre and 40 px above centre.
        canvas.drawBitmap(bitmap, getWidth() / 2 - 20, getHeight() / 2 - 40, paint);
        // Centres the text about the middle; with a height of 200, an ascent of -26 and a descent
        // of 7, y = 100 + 9.5 = 109.5, and the text is drawn 35 px lower at 144.5.
        float y = getHeight() / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(msg, getWidth() / 2, y + 35, textPaint);
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whatever the action, the result comes from ImageView's own touch handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getDrawable();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                getDrawable();
                break;
            case MotionEvent.ACTION_CANCEL:
                getDrawable();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the drawable on detach means a reattached view shows no image until one is set
        // again.
        setImageDrawable(null);
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // The value is applied as pixels as given, unlike the sp conversion in the constructor.
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    /**
     * No invalidate happens here, so the overlay reflects the new info only on the next draw.
     */
    public void setInfo(ImageInfo imageInfo){
        this.imageInfo = null;
        this.imageInfo = imageInfo;
    }

}
