/*
 * Shows a vertically swiped pager of short videos, one VodShowFragment per Moment.result, starting
 * at the index passed in the Intent. Page-change callbacks keep playingId in step with the pager:
 * playback stops while a swipe is in progress and the page at playingId starts once the pager is
 * idle. When the viewer reaches the last loaded item, checkPlayingId requests the next page of hot
 * moments, and momentCallBack appends the new items to videoList and fragmentList. The adapter
 * then shows them after notifyDataSetChanged. A two-tap guide overlay is shown once until a
 * preference flag records that it was seen.
 */
package com.zalrorel.winkchat.view.vod;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.RepostCallbackListener;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.SPUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow;
import com.zalrorel.winkchat.view.alert.DialogReportList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VodShowActivity extends BaseActivity implements VodShowFragment.ChangeMomentListion {
    /**
     * Intent extra keys: VIDEO_LIST holds a serializable List of Moment.result, PLAY_ID the
     * starting index, and HOT_CUR_MAX_PAGE_ID the last hot-moments page already loaded.
     */
    public static String VIDEO_LIST = "videoList";
    public static String HOT_CUR_MAX_PAGE_ID = "hotCurMaxPageId";
    public static String PLAY_ID = "playingId";
    private static final String TAG = "VodShowActivity";
    private ViewPager viewPager;
    /**
     * Parallel to fragmentList: index i in one matches index i in the other, and both only grow by
     * appending.
     */
    private List<Moment.result> videoList;
    private int playingId;
    private int hotCurPageId;
    private List<VodShowFragment> fragmentList = new ArrayList<>();
    /**
     * Page size sent to getHotMoments, and also the factor used to turn hotCurPageId into a
     * request offset.
     */
    private final int LIMIT_COUNT = 10;
    private AlertDialog alertDialog;


    public int getPlayingId() {
        return playingId;
    }

    public void setPlayingId(int playingId) {
        this.playingId = playingId;
    }

    @Override
    protected int getLayoutId() {
        // The layout is set with setContentView in onCreate rather than through this hook.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_show);
        viewPager = (ViewPager) findViewById(R.id.vod_show_viewpager);
        // Unchecked cast; the caller must put a List of Moment.result under VIDEO_LIST.
        videoList = (List<Moment.result>) getIntent().getSerializableExtra(VIDEO_LIST);
        playingId = getIntent().getIntExtra(PLAY_ID, 0);
        hotCurPageId = getIntent().getIntExtra(HOT_CUR_MAX_PAGE_ID, 0);

        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                fragmentList.add(new VodShowFragment(videoList.get(i), this));
            }
        }
        // The adapter keeps a reference to fragmentList itself, so fragments appended later become
        // pages once notifyDataSetChanged is called.
        myPageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.addOnPageChangeListener(viewPagerOnPageChangeListener);
        viewPager.setAdapter(myPageAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setCurrentItem(playingId);
        // Requires a non-empty video list and a PLAY_ID within its bounds, otherwise get throws
        // IndexOutOfBoundsException.
        fragmentList.get(playingId).startPlay();
        // If the user starts on the last item, the next page is fetched right away instead of
        // waiting for a swipe.
        checkPlayingId();
        MainHomeActivity mainHomeActivity = (MainHomeActivity) AppManager.getAppManager().findActivity(MainHomeActivity.class);
        if (mainHomeActivity == null) {
            vodMainFragment = null;
        }
        checkVideoHello();
    }

    private void checkVideoHello() {
        if (!SPUtil.readBoolean("match", "video_hello")) {
            findViewById(R.id.find_guide_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.find_guide_click).setVisibility(View.VISIBLE);
            findViewById(R.id.find_guide_touch).setVisibility(View.GONE);
            // Starts the tap count at 0 so that the first tap switches hints and the second
            // dismisses the guide.
            clickCount = 0;
            findViewById(R.id.find_guide_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCount++;
                    if (clickCount == 1) {
                        findViewById(R.id.find_guide_click).setVisibility(View.GONE);
                        findViewById(R.id.find_guide_touch).setVisibility(View.VISIBLE);
                    } else if (clickCount == 2) {
                        findViewById(R.id.find_guide_layout).setVisibility(View.GONE);
                        findViewById(R.id.find_guide_click).setVisibility(View.GONE);
                        findViewById(R.id.find_guide_touch).setVisibility(View.GONE);
                        // Persisting the flag keeps the guide from appearing again; dismissing it
                        // another way does not set the flag.
                        SPUtil.write("match", "video_hello", true);
                    }
                }
            });
        }
    }

    Callback<Moment> momentCallBack = new Callback<Moment>() {
        @Override
        public void onResponse(Call<Moment> call, Response<Moment> response) {
            // Cleared on both success and failure so that the next time the end of the list is
            // reached a new request can be made.
            isLoading = false;
            if (isFinishing() || response.body() == null) {
                return;
            }
            // Counted only after a response body arrives, so a failed or empty response asks for
            // the same offset again next time.
            hotCurPageId++;
            List<Moment.result> listTmp = response.body().getResult();
            videoList.addAll(response.body().getResult());
            for (int i = 0; i < listTmp.size(); i++) {
                fragmentList.add(new VodShowFragment(listTmp.get(i), VodShowActivity.this));
            }
            if (myPageAdapter != null) {
                myPageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Call<Moment> call, Throwable t) {
            isLoading = false;
        }
    };

    /**
     * Fetches more when playingId reaches the last index, e.g. with 10 videos, playingId 9
     * satisfies 9 >= 9. The offset is (hotCurPageId + 1) * 10, so with hotCurPageId 0 the request
     * is offset 10 and limit 10. The isLoading flag keeps one request in flight at a time.
     */
    private void checkPlayingId() {
        if (playingId >= videoList.size() - 1) {
            if (!isLoading) {
                isLoading = true;
                PostRequest.getPostRequest().getHotMoments((hotCurPageId + 1) * 10, LIMIT_COUNT).enqueue(momentCallBack);
            }
            if (vodMainFragment != null) {
                vodMainFragment.up();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isBackground is only set in onPause, so the first onResume after onCreate does nothing;
        // playback resumes only when coming back from a pause.
        if (isBackground) {
            final VodShowFragment fragment = fragmentList.get(playingId);
            if (fragment != null) {
                fragment.continuePlay();
            }
            isBackground = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBackground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears DialogGiftCenterShow's playback before the activity goes away.
        DialogGiftCenterShow.clearPlay();
        super.onDestroy();
    }

    public void sendReport(final String curUserId, final Long mid) {
        DialogReportList.show(VodShowActivity.this, new DialogReportList.DialogReportListClickListener() {
            @Override
            public void onItemclick(int curReportId) {


                // One listener is reused across taps until reportReplyListener clears it after a
                // reply or an error.
                if (repostListener == null) {
                    repostListener = new RepostCallbackListener();
                }
                repostListener.curContent = VodShowActivity.this;
                repostListener.curShutView = findViewById(R.id.vod_content);
                repostListener.curListener = reportReplyListener;
                repostListener.curReportId = curReportId;
                PostRequest.report(curUserId, curReportId, "moment", mid, repostListener);
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    RepostCallbackListener repostListener;
    private RepostCallbackListener.ReportReplyListener reportReplyListener = new RepostCallbackListener.ReportReplyListener() {
        @Override
        public void onReportReply() {
            repostListener = null;
        }

        @Override
        public void onReportError() {
            repostListener = null;
        }
    };


    class MyPageAdapter extends FragmentPagerAdapter {
        List<VodShowFragment> lists = new ArrayList<>();

        public MyPageAdapter(FragmentManager fm, List<VodShowFragment> lists) {
            super(fm);
            this.lists = lists;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int arg0) {
            return lists.get(arg0);
        }

        @Override
        public int getCount() {
            // Reads the activity's fragmentList; this is the same list object as lists, so both
            // give the same count.
            return fragmentList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    private MyPageAdapter myPageAdapter;
    private boolean isBackground;
    private boolean isLoading;
    private VodMainFragment vodMainFragment;

    /**
     * Tap counter for the guide overlay; checkVideoHello resets it to 0 before counting.
     */
    int clickCount = 2;//点击数量
    int isChange = 0;// 0没有滑动 1是下一个 -1是上一个
    private ViewPager.OnPageChangeListener viewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.d(TAG, "-onPageScrolled-" + arg0);
        }

        @Override
        public void onPageSelected(int pageId) {
            Log.d(TAG, "-onPageSelected-" + pageId);
            // Signed step of the swipe, e.g. moving from page 3 to page 4 gives 1 and moving back
            // gives -1.
            isChange = pageId - playingId;
            playingId = pageId;
            if (isChange != 0) {
                // Re-selecting the same page gives 0 and skips the load check.
                checkPlayingId();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

            // Any non-idle state (dragging or settling) stops the video at playingId. The bounds
            // check guards the index before get.
            if (arg0 >= 1) {
                if (playingId < fragmentList.size())
                    fragmentList.get(playingId).stopPlay();
            }
            // Idle: onPageSelected has already moved playingId to the new page, so this starts the
            // newly shown video.
            if (arg0 == 0) {
                fragmentList.get(playingId).startPlay();
                isChange = 0;
            }
            Log.d(TAG, "-onPageScrollStateChanged-" + arg0);
        }


    };

    @Override
    public void preOne() {
        if (playingId > 0) {
            viewPager.setCurrentItem(playingId - 1);
        }
    }

    @Override
    public void nextOne() {
        // Advances only while at least two items follow the current one, e.g. with 10 items it
        // moves from index 7 to 8 but not from 8. checkPlayingId still runs either way.
        if (playingId < videoList.size() - 2) {
            viewPager.setCurrentItem(playingId + 1);
        }
        checkPlayingId();
    }

}
