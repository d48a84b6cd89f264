// Stands in for LtViews' LtScrollImageView (com.lt.ltviewsx, not served): a banner that pages through images
// without end, moves on by itself every interval, marks the current page in a row of dots (llIndicator) and
// reports page changes and clicks. The app loads each image through the OnImageViewLoadUrlListener.
package com.lt.ltviewsx.lt_scrollimageview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lt.ltviewsx.lt_listener.OnImageViewLoadUrlListener;
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener;
import com.lt.ltviewsx.lt_listener.OnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * init copies urls, adds one dot per url and, when there are two or more images, gives the pager
 * urls.size() × ROUNDS pages and starts at the middle one. Each page shows image position %
 * urls.size(), so with 3 urls the pager has 3000 pages and starts at page 1500, which is image 0
 * and the first dot. turnPage advances one page and reposts itself every interval ms; init and
 * attaching to a window restart it, and detaching cancels it. A click on a page reports that
 * page's image index.
 */
public class LtScrollImageView extends FrameLayout {
    /** Pages the pager holds per image, so that it can go on in either direction for a long time. */
    private static final int ROUNDS = 1000;

    private final ViewPager viewPager;
    private final LinearLayout mLlIndicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> urls = new ArrayList<>();
    private int interval;
    private int focusRes;
    private int normalRes;
    private OnImageViewLoadUrlListener loadListener;
    private OnRvItemClickListener itemClickListener;
    private OnScrollListener scrollListener;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            handler.postDelayed(this, interval);
        }
    };

    public LtScrollImageView(Context context) {
        this(context, null);
    }

    public LtScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLlIndicator = new LinearLayout(context);
        addView(mLlIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markPage(position);
                if (scrollListener != null) {
                    scrollListener.onScroll(position);
                }
            }
        });
    }

    public LinearLayout getLlIndicator() {
        return mLlIndicator;
    }

    /**
     * Shows the images of urls; with more than one, the page moves on every interval ms. The page change is
     * ViewPager's own smooth scroll, whatever duration is given.
     */
    public void init(List<String> urls, int interval, int duration, int focusRes, int normalRes,
            OnImageViewLoadUrlListener loadListener) {
        this.urls = new ArrayList<>(urls);
        this.interval = interval;
        this.focusRes = focusRes;
        this.normalRes = normalRes;
        this.loadListener = loadListener;
        mLlIndicator.removeAllViews();
        int dot = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < this.urls.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dot, dot);
            params.setMargins(dot / 2, dot, dot / 2, dot);
            mLlIndicator.addView(new ImageView(getContext()), params);
        }
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(this.urls.size() > 1 ? this.urls.size() * ROUNDS / 2 : 0, false);
        markPage(viewPager.getCurrentItem());
        handler.removeCallbacks(turnPage);
        if (this.urls.size() > 1) {
            handler.postDelayed(turnPage, interval);
        }
    }

    public void setOnRvItemClickListener(OnRvItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    private void markPage(int position) {
        for (int i = 0; i < mLlIndicator.getChildCount(); i++) {
            mLlIndicator.getChildAt(i).setBackgroundResource(i == position % urls.size() ? focusRes : normalRes);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(turnPage);
        if (urls.size() > 1) {
            handler.postDelayed(turnPage, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size() > 1 ? urls.size() * ROUNDS : urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % urls.size();
            ImageView imageView = new ImageView(container.getContext());
            imageView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, index);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadListener.onLoad(imageView, urls.get(index));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
