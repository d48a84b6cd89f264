/*
 * setViewPager ties the strip to a pager: it takes the pager's current page, listens for page
 * changes and builds one tab per adapter page in the inner row. The listener writes
 * currentPosition and currentOffset, which onDraw reads to place the indicator. A page selection
 * also restyles the tabs through updateTabs and scrolls the chosen tab toward the strip's centre.
 * notifyDataSetChanged reads the pager, so call it only after setViewPager; the setters that
 * rebuild the tabs skip the rebuild until a pager is set.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tabs of a ViewPager, one for each page: its title, or the view the adapter makes when it is
 * a DiyViewTabProvider. A tap selects the page. An indicator line under the current tab follows the
 * swipe (or jumps to the tab once the page is selected, when it does not follow); a line runs under
 * the whole strip, and thin dividers stand between the tabs. Sizes are px, text sizes sp.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that draws its own tab for each page. */
    public interface DiyViewTabProvider {
        /**
         * Called for each page on every rebuild. The strip then replaces the view's click
         * listener, sets its minimum width and may set its background.
         */
        View getTabView(int position);
    }

    /**
     * The scroll view's only child. Its child at index i is the tab of page i, which updateTabs
     * and onDraw rely on.
     */
    private final LinearLayout tabs;
    private ViewPager pager;
    private int currentPosition;
    /**
     * The fraction, from 0 to 1, that the indicator has moved from the current tab toward the next
     * one.
     */
    private float currentOffset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean shouldExpand;
    private int underlineHeight = 2;
    private int underlineColor = Color.parseColor("#1A000000");
    private int indicatorHeight = 8;
    private int indicatorColor = Color.parseColor("#FF7086");
    private int underlineWidth;
    private int bigWidth;
    private boolean indicatorInFollower = true;
    /**
     * In sp; it is applied only to TextView tabs.
     */
    private int textSize = 12;
    private int textColor = Color.parseColor("#666666");
    private int selectedTextColor = Color.parseColor("#333333");
    private int dividerColor = Color.parseColor("#1A000000");
    private int tabBackground;
    private final int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, so expanded tabs share the whole
        // width.
        setFillViewport(true);
        // Without this, a ViewGroup skips onDraw, and the indicator and the lines would not be
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 12 dp in pixels; at a density of 2 this is 24 px on each side of a title.
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Taken now so that the first draw sits under the shown page before any callback comes.
        currentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When the indicator does not follow, scroll callbacks are ignored and only
                // onPageSelected moves it.
                if (!indicatorInFollower) return;
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The offset is reset so the indicator rests fully under the selected tab.
                currentOffset = 0f;
                updateTabs();
                View tab = tabs.getChildAt(position);
                // This centres the tab. With a strip 360 px wide and a tab at left 500 that is 100
                // px wide, the strip scrolls to 500 - 130 = 370, and the tab's centre at 550 then
                // shows at 180.
                if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                invalidate();
            }
        });
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Every rebuild starts from no tabs. With no adapter the strip stays empty, and onDraw
        // then draws nothing.
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof DiyViewTabProvider) {
                tab = ((DiyViewTabProvider) adapter).getTabView(i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                text.setPadding(tabPadding, 0, tabPadding, 0);
                tab = text;
            }
            final int position = i;
            // Each tab captures its own position, and a tap selects that page through the pager,
            // which then calls onPageSelected.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // With bigWidth at its default of 0, there is no minimum width.
            tab.setMinimumWidth(bigWidth);
            if (tabBackground != 0) tab.setBackgroundResource(tabBackground);
            // Expanded tabs have width 0 and weight 1, so they share the row equally. Otherwise
            // each tab wraps its content, and the row scrolls when it is wider than the strip.
            tabs.addView(tab, i, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // Each tab is marked selected, so selectors in a tab background or in a custom tab can
            // change state. Only TextView tabs get the size and colours.
            tab.setSelected(i == currentPosition);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                ((TextView) tab).setTextColor(i == currentPosition ? selectedTextColor : textColor);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabs.getChildCount() == 0) return;
        int height = getHeight();
        View current = tabs.getChildAt(currentPosition);
        // Nothing is drawn when currentPosition has no tab, for example before the tabs are built.
        if (current == null) return;
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabs.getChildAt(currentPosition + 1);
        // The edges move toward the next tab's edges by the offset. With the current tab at 0 to
        // 100, the next at 100 to 250 and an offset of 0.4, the indicator spans 40 to 160.
        if (currentOffset > 0f && next != null) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // A fixed width keeps the moving centre. For 40 to 160 with a width of 60, the centre is
        // 100 and the indicator spans 70 to 130.
        if (underlineWidth > 0) {
            float center = (left + right) / 2;
            left = center - underlineWidth / 2f;
            right = center + underlineWidth / 2f;
        }
        paint.setColor(indicatorColor);
        // These are tab-row coordinates, so the indicator scrolls along with the tabs.
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabs.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // For n tabs there are n - 1 dividers, each 1 px wide, on the middle half of the height.
        for (int i = 0; i < tabs.getChildCount() - 1; i++) {
            float x = tabs.getChildAt(i).getRight();
            canvas.drawRect(x, height / 4f, x + 1, height * 3 / 4f, paint);
        }
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    /**
     * Settings that shape the tabs rebuild them, settings for the drawing only invalidate, and
     * text settings go through updateTabs.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) notifyDataSetChanged();
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /** A fixed width for the indicator, centred under the tab; 0 spans the tab. */
    public void setUnderlineWidth(int underlineWidth) {
        this.underlineWidth = underlineWidth;
        invalidate();
    }

    /** The least width of a tab. */
    public void setBigWidth(int bigWidth) {
        this.bigWidth = bigWidth;
        if (pager != null) notifyDataSetChanged();
    }

    /** Whether the indicator follows the swipe, or moves once the page is selected. */
    public void setIndicatorinFollower(boolean indicatorInFollower) {
        // No redraw is asked for here; the change shows from the next page callback.
        this.indicatorInFollower = indicatorInFollower;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabs();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabs();
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabs();
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /** A drawable resource behind each tab; 0 for none. */
    public void setTabBackground(int tabBackground) {
        this.tabBackground = tabBackground;
        if (pager != null) notifyDataSetChanged();
    }
}
