/*
 * Shows a swipeable full-screen preview of photos and videos passed in through an Intent, with a
 * thumbnail strip below that follows the pager. initData reads the extras and builds one fragment
 * per usable item. initView then wires a ViewPager and the thumbnail strip to the same filtered
 * media list, so positions match one to one. A page change updates the counter, pauses every other
 * video fragment and moves the strip; a strip selection or a thumbnail click moves the pager back.
 * Builder creates the launching Intent with the extra keys this activity reads.
 */
package com.zalrorel.winkchat.view.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.UmengEventBean;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView;

import java.util.ArrayList;
import java.util.List;

public class PreviewMediaActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    private static final String DEF_MEDIA = "def_media";
    private static final String def_index = "def_index";
    private static final String def_scene = "def_scene";
    private static final String DEF_PLAY_VIDEO = "def_play_video";
    private ViewPager viewPager;
    private int currIndex;
    /**
     * Pager pages, rebuilt in initData in the same order as medias, so index i in both refers to
     * the same item.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TextView numAlert;
    private int curScene = 25;
    private View back, del;
    private AutoLocateHorizontalView bottom;
    private PreviewMediaBottomListAdapter previewAlbumBottomListAdapter;
    private List<Media> medias;
    /**
     * Set just before the pager moves the strip, so the strip's resulting position callback is
     * ignored instead of moving the pager again.
     */
    private boolean moveFromUser;
    private Boolean isPlayVideo = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();

        UmengDiyEventUtilKt.actionEvent(this, "show_photo_preview", new UmengEventBean("点击对象所在页面", "页面名称 - 个人中心相册预览页面"));

    }


    private void initData() {
        // Without an index extra, the default 25 passes the check below only when at least 26
        // items remain; otherwise the activity finishes.
        currIndex = getIntent().getIntExtra(def_index, 25);
        curScene = getIntent().getIntExtra(def_scene, curScene);
        medias = getIntent().getParcelableArrayListExtra(DEF_MEDIA);
        isPlayVideo = getIntent().getBooleanExtra(DEF_PLAY_VIDEO, false);
        // Keep only medias that actually carry a photo or a video
        if (medias != null && medias.size() > 0) {
            List<Media> temp = new ArrayList<>();
            fragments = new ArrayList<>();
            for (int i = 0; i < medias.size(); i++) {
                // Type 1 is shown as a photo and any other type as a video; an item whose matching
                // payload is null gets neither a fragment nor a thumbnail.
                if (medias.get(i).type == 1) {
                    if (medias.get(i).photo != null) {
                        fragments.add(MediaPhotoFragment.getInstance(medias.get(i), curScene));
                        temp.add(medias.get(i));
                    }
                } else {
                    if (medias.get(i).video != null) {
                        fragments.add(MediaVideoFragment.getInstance(medias.get(i), isPlayVideo));
                        temp.add(medias.get(i));
                    }
                }
            }
            // medias now holds only items that got a fragment, keeping thumbnail positions aligned
            // with pager pages.
            medias = temp;
        }
        // Example: three usable items with index 3 fail the bound check and finish; an empty or
        // null list also finishes because no fragment was built.
        if (fragments.isEmpty() || currIndex >= fragments.size()) {
            finish();
        }
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        bottom = findViewById(R.id.bottomview);

        ViewGroup.LayoutParams layoutParams = bottom.getLayoutParams();
        // The strip is made 50 dp wider than the screen; at density 3 on a 1080 px screen that is
        // 1080 + 150 = 1230 px.
        layoutParams.width = ScreenUtil.getScreenWidth(this) + ScreenUtil.dip2px(PreviewMediaActivity.this, 50);
        bottom.setLayoutParams(layoutParams);


        previewAlbumBottomListAdapter = new PreviewMediaBottomListAdapter(PreviewMediaActivity.this, medias);
        // Starts the strip at the same index the pager is set to at the end of this method.
        bottom.setInitPos(currIndex);
        bottom.setAdapter(previewAlbumBottomListAdapter);
        bottom.setOnSelectedPositionChangedListener((int position) -> {
            // Skip the callback caused by our own moveToPosition in onPageSelected
            if (moveFromUser) {
                moveFromUser = false;
                return;
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        });

        previewAlbumBottomListAdapter.setItemClick((int position) -> {
            viewPager.setCurrentItem(position);
        });




        numAlert = (TextView) findViewById(R.id.num_alert);
        back = findViewById(com.zalrorel.winkchat.store2.R.id.close);
        del = findViewById(R.id.del);
        del.setVisibility(View.GONE);
        back.setOnClickListener(v -> finish());
        // Up to five pages on each side are kept alive, so with few items most fragments stay
        // created while swiping.
        viewPager.setOffscreenPageLimit(5);

        viewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        // The counter is 1-based: index 0 of 4 items shows "1/4".
        numAlert.setText((currIndex + 1) + "/" + fragments.size());
        viewPager.setCurrentItem(currIndex);
    }

    @Override
    protected void onDestroy() {
        if (viewPager != null) {
            // The adapter is detached before fragments is nulled, so the pager stops calling
            // getItem and getCount, which read that list.
            viewPager.setAdapter(null);
            viewPager.clearOnPageChangeListeners();
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (fragments != null) {
            fragments = null;
        }
        medias = null;
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int x, float y, int offset) {


    }

    @Override
    public void onPageSelected(int position) {
        currIndex = position;
        numAlert.setText((currIndex + 1) + "/" + fragments.size());
        // Video pages other than the newly selected one are paused, so videos on pages left behind
        // do not keep playing.
        for (int i = 0; i < fragments.size(); i++) {
            if (i != position && fragments.get(i) instanceof MediaVideoFragment) {
                ((MediaVideoFragment) fragments.get(i)).pause();
            }
        }



        moveFromUser = true;
        bottom.moveToPosition(position);

    }

    @Override
    public void onPageScrollStateChanged(int arg) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_album;
    }

    private class Adapter extends FragmentStatePagerAdapter {

        public Adapter(FragmentManager fm) {
            // With this behavior only the visible fragment is moved to the resumed state;
            // neighbours kept by the offscreen limit stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance rather than creating one, so the pager shows the same
            // fragments that onPageSelected pauses.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Fields left unset go into the Intent as defaults: index 0, scene 0, a null media list and
     * false for isPlayVideo.
     */
    public static class Builder {

        private int defIndex;
        private int scene;
        private ArrayList<Media> medias;
        private boolean isPlayVideo;

        public Builder setDefIndex(int index) {
            this.defIndex = index;
            return this;
        }

        public Builder setSecne(int scene) {
            this.scene = scene;
            return this;
        }

        public Builder setIsPlayVideo(boolean isPlayVideo) {
            this.isPlayVideo = isPlayVideo;
            return this;
        }

        public Builder setMedias(ArrayList<Media> medias) {
            this.medias = medias;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, PreviewMediaActivity.class);
            // A null media list here leaves medias null in initData, so the activity finishes.
            intent.putParcelableArrayListExtra(DEF_MEDIA, medias);
            intent.putExtra(def_index, defIndex);
            intent.putExtra(def_scene, scene);
            intent.putExtra(DEF_PLAY_VIDEO, isPlayVideo);
            return intent;
        }
    }
}
