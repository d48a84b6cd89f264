// Stands in for MagicIndicator's LinePagerIndicator (net.lucode.hackware, not served): a rounded line under the
// current title that slides with the pager; as wide as the title's text, or lineWidth in MODE_EXACTLY.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    /**
     * Starts in wrap-content mode here, while the library's default is a match-edge mode that this
     * stub lacks, so the line spans only the text unless MODE_EXACTLY is set.
     */
    private int mMode = MODE_WRAP_CONTENT;
    private float mYOffset;
    private float lineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private List<Integer> colors = new ArrayList<>();
    private List<PositionData> positions = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
        colors.add(Color.BLACK);
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions.isEmpty()) {
            return;
        }
        PositionData current = FragmentContainerHelper.getImitativePositionData(positions, position);
        PositionData next = FragmentContainerHelper.getImitativePositionData(positions, position + 1);
        float left = current.mContentLeft;
        float right = current.mContentRight;
        float nextLeft = next.mContentLeft;
        float nextRight = next.mContentRight;
        if (mMode == MODE_EXACTLY) {
            float center = (left + right) / 2f;
            float nextCenter = (nextLeft + nextRight) / 2f;
            left = center - mLineWidth / 2;
            right = center + mLineWidth / 2;
            nextLeft = nextCenter - mLineWidth / 2;
            nextRight = nextCenter + mLineWidth / 2;
        }
        lineRect.left = left + (nextLeft - left) * positionOffset;
        lineRect.right = right + (nextRight - right) * positionOffset;
        lineRect.bottom = getHeight() - mYOffset;
        lineRect.top = lineRect.bottom - lineHeight;
        // Switches straight to this page's colour, while the library blends the current and next
        // page colours by positionOffset.
        paint.setColor(colors.get(Math.abs(position) % colors.size()));
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, mRoundRadius, mRoundRadius, paint);
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return mRoundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    /** One colour per page, repeating. */
    public void setColors(Integer... colors) {
        this.colors = new ArrayList<>(java.util.Arrays.asList(colors));
    }
}
