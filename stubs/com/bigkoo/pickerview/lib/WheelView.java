// Stands in for pickerview's WheelView (com.bigkoo.pickerview, not served): a wheel of text items, itemsVisible
// rows high, that is dragged up or down and settles on the item in the middle.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    /** Rows shown; the app sets this field by reflection. */
    private int itemsVisible = 7;
    private List<?> items = new ArrayList<>();
    private int currentItem;
    private boolean cyclic;
    private String label;
    private boolean centerLabel = true;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorOut = Color.GRAY;
    private int textColorCenter = Color.BLACK;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private float dragOffset;
    private float lastY;
    private OnItemSelectedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        dividerPaint.setColor(Color.LTGRAY);
    }

    public void setItems(List<?> items) {
        this.items = items;
        currentItem = Math.max(0, Math.min(currentItem, items.size() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = Math.max(0, Math.min(currentItem, items.size() - 1));
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Whether the label shows at the middle row only, or after every item. */
    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
    }

    public void setTextSize(float pixels) {
        textPaint.setTextSize(pixels);
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return textPaint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (itemHeight() * itemsVisible));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerTop = itemHeight * (itemsVisible / 2);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, dividerPaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, dividerPaint);
        for (int row = -(itemsVisible / 2) - 1; row <= itemsVisible / 2 + 1; row++) {
            int index = currentItem + row;
            if (cyclic && !items.isEmpty()) {
                index = ((index % items.size()) + items.size()) % items.size();
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            String text = String.valueOf(items.get(index));
            if (label != null && (row == 0 || !centerLabel)) {
                text += label;
            }
            textPaint.setColor(row == 0 ? textColorCenter : textColorOut);
            float baseline = centerTop + row * itemHeight + dragOffset
                    + (itemHeight - textPaint.descent() - textPaint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            // A tap selects nothing here, while in the library tapping a row scrolls the wheel to
            // that row.
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            // There is no fling here, while the library keeps the wheel moving after a fast swipe.
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                while (dragOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
                    currentItem = cyclic ? (currentItem - 1 + items.size()) % items.size() : currentItem - 1;
                    dragOffset -= itemHeight;
                }
                while (dragOffset < -itemHeight / 2 && (cyclic || currentItem < items.size() - 1)) {
                    currentItem = cyclic ? (currentItem + 1) % items.size() : currentItem + 1;
                    dragOffset += itemHeight;
                }
                invalidate();
                return true;
            // The wheel snaps to the row and the listener hears at once, while the library's wheel
            // eases into place and tells its listener after a short delay.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Told the index the wheel settles on after a drag. */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
