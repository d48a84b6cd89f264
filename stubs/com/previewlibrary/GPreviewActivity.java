// Stands in for ZoomPreviewPicture's GPreviewActivity (com.previewlibrary, not served): shows the pictures that
// GPreviewBuilder passes, one page each, loaded through ZoomMediaLoader's loader, with dots or "n/total" for the
// page. A tap, the back key or a drag on the picture closes it.
package com.previewlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.wight.SmoothImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GPreviewActivity extends Activity {
    private final SparseArray<SmoothImageView> pages = new SparseArray<>();
    private List<IThumbViewInfo> pictures;
    private FrameLayout root;
    private ViewPager viewPager;
    private TextView number;
    private LinearLayout dots;
    private int startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<IThumbViewInfo> all = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_DATA);
        pictures = all == null ? new ArrayList<>() : all;
        startPosition = Math.max(0, Math.min(getIntent().getIntExtra(GPreviewBuilder.KEY_POSITION, 0), pictures.size() - 1));
        if (getIntent().getBooleanExtra(GPreviewBuilder.KEY_SINGLE, false) && !pictures.isEmpty()) {
            pictures = Collections.singletonList(pictures.get(startPosition));
            startPosition = 0;
        }
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(this);
        viewPager.setAdapter(new PicturePagerAdapter());
        root.addView(viewPager);
        float density = getResources().getDisplayMetrics().density;
        if (getIntent().getSerializableExtra(GPreviewBuilder.KEY_TYPE) == GPreviewBuilder.IndicatorType.Number) {
            number = new TextView(this);
            number.setTextColor(Color.WHITE);
            root.addView(number, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        } else if (pictures.size() > 1) {
            dots = new LinearLayout(this);
            for (int i = 0; i < pictures.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (6 * density), (int) (6 * density));
                params.setMargins((int) (3 * density), 0, (int) (3 * density), (int) (20 * density));
                dots.addView(new View(this), params);
            }
            root.addView(dots, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        viewPager.setCurrentItem(startPosition, false);
        showPage(startPosition);
        setContentView(root);
    }

    private void showPage(int position) {
        if (number != null) {
            number.setText((position + 1) + "/" + pictures.size());
        }
        for (int i = 0; dots != null && i < dots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.GRAY);
            dots.getChildAt(i).setBackground(dot);
        }
    }

    private void close() {
        SmoothImageView page = pages.get(viewPager.getCurrentItem());
        if (page == null) {
            finish();
            return;
        }
        page.transformOut(() -> {
            finish();
            overridePendingTransition(0, 0);
        });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SmoothImageView page = new SmoothImageView(container.getContext());
            // Drag is always on at 0.25 here, whereas the library's GPreviewBuilder has setDrag so
            // the app can choose.
            page.setDrag(true, 0.25f);
            page.setAlphaChangeListener(alpha -> root.getBackground().setAlpha((int) (alpha * 255)));
            page.setTransformOutListener(GPreviewActivity.this::finish);
            page.setOnViewTapListener((view, x, y) -> close());
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ZoomMediaLoader.getInstance().getLoader().displayImage(GPreviewActivity.this, pictures.get(position).getUrl(), page);
            if (position == startPosition && pages.size() == 0) {
                page.transformIn(null);
            }
            pages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pages.remove(position);
            container.removeView((View) object);
        }
    }
}
