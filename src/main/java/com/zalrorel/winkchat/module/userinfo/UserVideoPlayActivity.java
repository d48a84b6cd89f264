/*
 * A full-screen player for a user's video moments, with controls to like, send gifts, chat and
 * report, and a header showing the owner's profile. onCreate reads the intent extras, then fetches
 * the user and the moment list when they were not passed in. checkVideoId picks the list and index
 * handed to WCVideoPlayView. The player's startLoad callback keeps curIndex in step with the shown
 * video, and the like, gift and report handlers all act on videoList.get(curIndex). Lifecycle
 * methods and the isBackgroundStop flag decide whether a loaded video starts playing.
 */
package com.zalrorel.winkchat.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.RepostCallbackListener;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BooleanCall;
import com.zalrorel.winkchat.model.beans.DonatedCallback;
import com.zalrorel.winkchat.model.beans.Gift;
import com.zalrorel.winkchat.model.beans.MicrUserInfo;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.model.beans.Photo;
import com.zalrorel.winkchat.model.beans.StaticConfig;
import com.zalrorel.winkchat.model.beans.Tag;
import com.zalrorel.winkchat.model.beans.UserFull;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.module.chat.call.VideoChatExtras;
import com.zalrorel.winkchat.module.gift.GiftDialog;
import com.zalrorel.winkchat.module.gift.IActiveListener;
import com.zalrorel.winkchat.thirdparty.flyingheart.FlyingHeartUtils;
import com.zalrorel.winkchat.thirdparty.flyingheart.FlyingHeartView;
import com.zalrorel.winkchat.utils.StringUtil;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.alert.AlertDialog;
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow;
import com.zalrorel.winkchat.view.alert.DialogReportList;
import com.zalrorel.winkchat.view.follow.FollowUtil;
import com.zalrorel.winkchat.view.iwidget.VipHeadView;
import com.zalrorel.winkchat.view.iwidget.WCVideoPlayView;
import com.zalrorel.winkchat.view.msg.P2PChatActivity;
import com.zalrorel.winkchat.view.toast.IToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds its layout directly in onCreate and is its own click listener and WCVideoPlayView
 * callback, so the player reports load progress and index changes back to this class.
 */
@Deprecated
public class UserVideoPlayActivity extends BaseActivity implements View.OnClickListener, WCVideoPlayView.WCVideoCallback {
    /**
     * Intent extra keys shared with callers; USER_FULL and VIDEO_LIST carry Serializable objects,
     * the others a String id or an int index.
     */
    public static String USER_ID = "curUserId";
    public static String USER_FULL = "USER_FULL";
    public static String VIDEO_LIST = "VIDEO_LIST";
    public static String PLAY_INDEX = "PLAY_INDEX";
    public static String PLAY_ID = "playingId";
    /**
     * Kept so the "video deleted" dialog built in checkVideoId stays referenced while it is shown.
     */
    private AlertDialog myDialog;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Id of the video's owner; overwritten by curUser's id when a full user object is passed in.
     */
    private String curUserId;
    /**
     * Id of the moment to open, used only when no PLAY_INDEX was given.
     */
    private String curId;
    private UserFull.result curUser;
    /**
     * Index into videoList of the video shown; -1 means no index was passed and none has been
     * resolved yet.
     */
    private int curIndex;
    /**
     * True between onPause and onResume, so loadComplete does not start playback while the screen
     * is hidden.
     */
    private boolean isBackgroundStop;
    private WCVideoPlayView wcVideoView;
    private FlyingHeartView mFlyHeart;
    private List<Moment.result> videoList;
    /**
     * Reused across report taps until reportReplyListener clears it after a reply or error.
     */
    RepostCallbackListener repostListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_video_play);

        wcVideoView = (WCVideoPlayView) findViewById(R.id.wc_video_view);
        mFlyHeart = (FlyingHeartView) findViewById(R.id.like_fly_heart);
        wcVideoView.setVideoCallback(this);
        findViewById(R.id.vod_display_back_portrait).setOnClickListener(this);
        findViewById(R.id.vod_friend_add_btn).setVisibility(View.GONE);
        findViewById(R.id.vod_gift_btn).setOnClickListener(this);
        findViewById(R.id.vod_start_chat_btn).setOnClickListener(this);
        findViewById(R.id.vod_show_report_btn).setOnClickListener(this);
        // Defaults to -1 so checkVideoId can tell a missing index from index 0.
        curIndex = getIntent().getIntExtra(PLAY_INDEX, -1);
        curId = getIntent().getStringExtra(PLAY_ID);
        curUserId = getIntent().getStringExtra(USER_ID);
        videoList = (List<Moment.result>) getIntent().getSerializableExtra(VIDEO_LIST);
        curUser = (UserFull.result) getIntent().getSerializableExtra(USER_FULL);

        // A passed user object wins over the USER_ID extra, so the header and requests always
        // refer to the same person.
        if (curUser != null) {
            curUserId = curUser.getId();
        }
        // With no user id at all, nothing is loaded and the screen stays empty.
        if (curUserId != null) {
            if (curUser == null) {
                getFullUser();
            } else {
                updateInfo();
            }
            if (videoList == null) {
                getMyMoment();
            } else {
                checkVideoId();
            }
        }


        // Only the icon is switched here, before the server answers; the stored like flag and the
        // count change in likeCallBack once the request succeeds.
        ViewExtendFunKt.click(findViewById(R.id.vod_like_btn), 1000, (it) -> {
                    if (videoList != null && curIndex < videoList.size() && videoList.get(curIndex) != null) {
                        Moment.result _cuMoment = videoList.get(curIndex);
                        if (_cuMoment.isLiked()) {
                            // The moment id is a numeric string; a non-numeric id would throw
                            // NumberFormatException here.
                            PostRequest.getPostRequest().unlike(Long.parseLong(_cuMoment.getId())).enqueue(likeCallBack);
                            ((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_n);
                        } else {
                            PostRequest.getPostRequest().like(Long.parseLong(_cuMoment.getId())).enqueue(likeCallBack);
                            ((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_h);
                            FlyingHeartUtils.playFlying(mFlyHeart);

                            /**********************/
                            /***视频细节界面--点赞***/
                            /**********************/
                            UmengDiyEventUtilKt.actionEvent2(this, "find_video_detail_praise");
                        }
                    }
                    // The click helper takes a Kotlin lambda, so the handler returns null in place
                    // of Unit.
                    return null;
                }
        );

        // Offline users get a busy toast; for online users only the call referer value 2 and an
        // analytics event are recorded here.
        ViewExtendFunKt.click(findViewById(R.id.liketotalk), 2000, (view) -> {
                    if (curUser != null) {
                        if (!curUser.isOnline()) {
                            IToast.show(this, getString(R.string.Call_Busy));
                        } else {
                            VideoChatExtras.call_referer = 2;
                            /*****************************/
                            /***视频细节界面--在线请求视频***/
                            /****************************/
                            UmengDiyEventUtilKt.actionEvent2(this, "find_video_detail_online_request_video");
                        }
                    }
                    return null;
                }
        );


    }


    /**
     * Resolves which video to play. With no index, it searches for curId; a match narrows the list
     * to that single video at index 0. Example: curIndex -1, curId "42", ids ["7","42","9"] gives
     * i = 1, then videoList becomes ["42"] with curIndex 0. With a passed index, the whole list
     * plays from that index.
     */
    private void checkVideoId() {
        if (videoList != null && videoList.size() > 0) {
            Boolean checkSuc = false;
            // The search runs only when no index was passed, so a given PLAY_INDEX always beats
            // PLAY_ID.
            if (curIndex == -1 && curUserId != null) {
                for (int i = 0; i < videoList.size(); i++) {
                    if (videoList.get(i) != null) {
                        if (videoList.get(i).getId().equals(curId)) {
                            checkSuc = true;
                            curIndex = i;
                            break;
                        }
                    }
                }
            }
            // An index at or beyond the list size sets no data and shows no dialog.
            if (curIndex != -1) {
                if (curIndex < videoList.size()) {
                    if (checkSuc) {
                        List _searchList = new ArrayList();
                        _searchList.add(videoList.get(curIndex));
                        videoList = _searchList;
                        curIndex = 0;
                        wcVideoView.setMomentData(_searchList, 0);
                    } else {
                        wcVideoView.setMomentData(videoList, curIndex);
                    }
                }
            } else {
                // No matching id was found: the user can only confirm, and confirming closes the
                // screen.
                myDialog = new AlertDialog(this).builder();
                myDialog.setGone().setTitle(getString(R.string.Common_Tips)).setMsg(getString(R.string.Chat_VideoDeleted)).setPositiveButton(getString(R.string.Common_Sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }
                ).show();

            }
        } else {
            // An empty or null list is treated the same as a deleted video.
            myDialog = new AlertDialog(this).builder();
            myDialog.setGone().setTitle(getString(R.string.Common_Tips)).setMsg(getString(R.string.Chat_VideoDeleted)).setPositiveButton(getString(R.string.Common_Sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }
            ).show();

        }
    }

    /**
     * On success it stores the user and fills the header; a failed call or an empty body leaves
     * the header blank without a message.
     */
    private void getFullUser() {
        PostRequest.getUserFull(curUserId, new Callback<UserFull>() {
            @Override
            public void onResponse(Call<UserFull> call, Response<UserFull> response) {
                UserFull user = response.body();
                if (user != null && user.getResult() != null) {
                    curUser = user.getResult();
                    updateInfo();
                }
            }

            @Override
            public void onFailure(Call<UserFull> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches up to 100 moments for the owner, starting from 0, then runs the same selection as
     * for a passed list.
     */
    private void getMyMoment() {
        PostRequest.getPostRequest().getMoments(curUserId, 0L, 100).enqueue(new Callback<Moment>() {
            @Override
            public void onResponse(Call<Moment> call, Response<Moment> response) {
                // The response can arrive after the screen closes; returning here stops a dialog
                // being shown on a finishing activity.
                if (isFinishing()) {
                    return;
                }
                Moment moment = response.body();
                if (moment != null) {
                    videoList = moment.getResult();
                    checkVideoId();
                }
            }

            @Override
            public void onFailure(Call<Moment> call, Throwable t) {
            }
        });


    }

    /**
     * Fills the header from curUser. Missing values hide their views instead of showing
     * placeholders.
     */
    private void updateInfo() {
        if (curUser != null) {
            Photo photo = curUser.getPhoto();
            String url = "";
            // The avatar view is set only when a photo exists; a null small URL is passed on as an
            // empty string.
            if (photo != null) {
                url = curUser.getPhoto().getSmall_url();
                ((VipHeadView) findViewById(R.id.vod_title_avater)).setData(url == null ? "" : url, curUser.isVip(), curUser.viplvl, curUser.isOnline());
            }
            // Only positive values are added, with trailing spaces as separators. Example: age 25,
            // height 170 and weight 60 give "25 170cm 60kg"; age 0 with height 170 gives "170cm ".
            String ageInfo = "";
            if (curUser.getAge() > 0) {
                ageInfo = curUser.getAge() + " ";
            }
            if (curUser.getHeight() > 0) {
                ageInfo += curUser.getHeight() + "cm ";
            }
            if (curUser.getWeight() > 0) {
                ageInfo += curUser.getWeight() + "kg";
            }

            ((TextView) findViewById(R.id.found_show_age)).setText(ageInfo);
            // Gender 1 shows the first icon; any other value, including 0, shows the second.
            int sex = curUser.getGender();
            findViewById(R.id.vod_m_icon).setVisibility(sex == 1 ? View.VISIBLE : View.GONE);
            findViewById(R.id.vod_wm_icon).setVisibility(sex == 1 ? View.GONE : View.VISIBLE);

            String ccCode = curUser.getCc();
            // An empty country code hides the flag view; any other value is passed to loadGq.
            if(!"".equals(ccCode)){
                ViewExtendFunKt.loadGq(((ImageView)findViewById(R.id.country_flag)),ccCode,true);
            }else {
                findViewById(R.id.country_flag).setVisibility(View.GONE);
            }
            boolean followState = FollowUtil.INSTANCE.isFollow(curUser.follow_state);
            // A logged-out user is compared as an empty id, so the follow and call buttons stay
            // visible.
            String myId = UserManager.getInstance().getUserId() != null ? UserManager.getInstance().getUserId() : "";
            // The follow button is hidden for users already followed and for the viewer's own
            // profile.
            if (followState || StringUtil.isEquals(myId, curUser.getId())) {
                findViewById(R.id.addfriend).setVisibility(View.GONE);
            } else {
                findViewById(R.id.addfriend).setVisibility(View.VISIBLE);
            }

            // Viewers cannot start a call with themselves, so the call button is hidden on their
            // own videos.
            if (curUser.getId().equals(myId)) {
                findViewById(R.id.liketotalk).setVisibility(View.GONE);
            } else {
                findViewById(R.id.liketotalk).setVisibility(View.VISIBLE);
            }

            ((TextView) findViewById(R.id.vod_title_name)).setText(curUser.getName());
            // Exactly five tag slots exist; extra tags beyond five are not shown.
            List<TextView> tagViews = new ArrayList<>();
            tagViews.add(((TextView) findViewById(R.id.user_tag_bt1)));
            tagViews.add(((TextView) findViewById(R.id.user_tag_bt2)));
            tagViews.add(((TextView) findViewById(R.id.user_tag_bt3)));
            tagViews.add(((TextView) findViewById(R.id.user_tag_bt4)));
            tagViews.add(((TextView) findViewById(R.id.user_tag_bt5)));
            // Fills the slots in order and hides the rest. Example: three tags fill slots 1 to 3
            // and hide slots 4 and 5; no tags hides all five.
            if (curUser.getTags() != null && curUser.getTags().size() > 0) {
                for (int i = 0; i < 5; i++) {
                    if (i < curUser.getTags().size()) {
                        tagViews.get(i).setVisibility(View.VISIBLE);
                        tagViews.get(i).setText(((Tag) curUser.getTags().get(i)).getWord());
                    } else {
                        tagViews.get(i).setVisibility(View.GONE);
                    }
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    tagViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }



    /**
     * Dispatches the clicks registered in onCreate; the like and call buttons use their own
     * handlers instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vod_display_back_portrait:
                finish();
                break;
            // Opens the gift picker with code 12; a picked gift comes back through
            // emoticonListener.donateGift.
            case R.id.vod_gift_btn:
                /*****************************/
                /***视频细节界面--打开礼物界面***/
                /****************************/
                GiftDialog.otherShow(this, emoticonListener, 12);
                break;

            // Chat needs the loaded user for the session id and name, so the tap does nothing
            // until getFullUser or the intent supplies it.
            case R.id.vod_start_chat_btn:
                if (curUser == null) {
                    break;
                }
                Intent chatIntent = new Intent(this, P2PChatActivity.class);
                chatIntent.putExtra("sessionId", curUser.getId());
                chatIntent.putExtra("sessionName", curUser.getName());
                startActivity(chatIntent);
                UmengDiyEventUtilKt.actionEvent2(this, "find_video_detail_chat");
                break;
            // The report is filed against the moment at curIndex once a reason is picked; the
            // bounds check skips it if no video is resolved.
            case R.id.vod_show_report_btn:
                DialogReportList.show(this, new DialogReportList.DialogReportListClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onItemclick(int curReportId) {
                        if (videoList == null || curIndex < 0 || curIndex >= videoList.size() || videoList.get(curIndex) == null) {
                            return;
                        }
                        // Reuses one pending listener and refreshes its context, target view,
                        // reply handler and reason before each request.
                        if (repostListener == null) {
                            repostListener = new RepostCallbackListener();
                        }
                        repostListener.curContent = UserVideoPlayActivity.this;
                        repostListener.curShutView = findViewById(R.id.vod_content);
                        repostListener.curListener = reportReplyListener;
                        repostListener.curReportId = curReportId;
                        PostRequest.report(curUserId, curReportId, "moment",
                                Long.parseLong(videoList.get(curIndex).getId()), repostListener);
                    }
                });
                break;
        }
    }

    /**
     * Both outcomes drop the listener so the next report builds a fresh one.
     */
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

    /**
     * Receives the picker's choice and donates it to the current moment's owner; nothing is sent
     * if no video is resolved.
     */
    private IActiveListener emoticonListener = new IActiveListener() {

        @Override
        public void donateGift(final Gift gift, final List<MicrUserInfo> uids, final int countNumber) {

            if (videoList != null && curIndex < videoList.size() && videoList.get(curIndex) != null) {

                Moment.result _cuMoment = videoList.get(curIndex);
                // The request id is the current time in milliseconds, prefixed by the viewer's id
                // when logged in. Example: uid "55" and time 123 give "55123".
                final String _aid = "" + new Date().getTime();
                String myUid = UserManager.getInstance().getUserId();
                final String aid = myUid != null ? (myUid + _aid) : _aid;

                // This gift type goes through a separate request with a fixed count of 1. The
                // result's coin balance is stored, and the animation id packs gift.id into the
                // high 16 bits: gift.id 3 with gift_id 5 gives 3 * 65536 + 5 = 196613.
                if (gift instanceof StaticConfig.Fudai) {
                    HttpExtendsKt.startRequest(PostRequest.getPostRequest().donateFudai(curUserId, gift.id, 1, aid, "moment", Integer.parseInt(_cuMoment.getId())), UserVideoPlayActivity.this, (it) -> {
                        UserManager.getInstance().getUserInfo().coin = it.coin + "";
                        DialogGiftCenterShow.showSVGA(UserVideoPlayActivity.this, (gift.id << 16) + it.gift_id, null);
                        return Unit.INSTANCE;
                    });
                } else {
                    // Other gifts send the chosen count and the package flag; the moment id is
                    // parsed as an int here, not a long.
                    PostRequest.getPostRequest().giftDonate(curUserId, gift.id, countNumber, false, 1, aid, "moment", Integer.parseInt(_cuMoment.getId()),gift.isPackage)
                            .enqueue(new Callback<DonatedCallback>() {
                                @Override
                                public void onResponse(Call<DonatedCallback> call, Response<DonatedCallback> response) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    DonatedCallback callback = response.body();
                                    // The coin balance is updated only when the body has a result
                                    // and the viewer is logged in.
                                    if (callback != null && callback.getResult() != null && UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED) {
                                        UserManager.getInstance().getUserInfo().coin = callback.getResult().getCoin() + "";
                                    }
                                    // The animation plays on any response that reaches here, even
                                    // one with an empty body.
                                    DialogGiftCenterShow.showSVGA(UserVideoPlayActivity.this, gift.id, null);
                                }

                                @Override
                                public void onFailure(Call<DonatedCallback> call, Throwable t) {
                                }
                            });
                }
            }
        }

        @Override
        public void close() {

        }
    };

    /**
     * Shared by like and unlike: it flips the stored state rather than reading which call
     * finished, so each success toggles once.
     */
    Callback<BooleanCall> likeCallBack = new Callback<BooleanCall>() {
        @Override
        public void onResponse(Call<BooleanCall> call, Response<BooleanCall> response) {
            if (isFinishing()) {
                return;
            }
            // Only a body reporting success changes state; failures leave the icon as the click
            // handler set it.
            if (response.body() != null && response.body().isResult()) {
                if (videoList != null && curIndex < videoList.size() && videoList.get(curIndex) != null) {
                    Moment.result _cuMoment = videoList.get(curIndex);
                    if (_cuMoment.isLiked()) {
                        _cuMoment.setIsLiked(false);
                        // The like count is kept as a string and adjusted by one. Example: "4"
                        // liked becomes "3" after an unlike.
                        _cuMoment.setLikes("" + (Integer.parseInt(_cuMoment.getLikes()) - 1));
                        IToast.showCenter(UserVideoPlayActivity.this, getString(R.string.Discover_Unlike), Toast.LENGTH_SHORT);
                    } else {
                        _cuMoment.setIsLiked(true);
                        _cuMoment.setLikes("" + (Integer.parseInt(_cuMoment.getLikes()) + 1));
                        IToast.showCenter(UserVideoPlayActivity.this, getString(R.string.Discover_Like), Toast.LENGTH_SHORT);
                    }
                    // A count of zero or less hides the number.
                    if (Integer.parseInt(_cuMoment.getLikes()) > 0) {
                        findViewById(R.id.vod_like_num_text).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.vod_like_num_text)).setText(_cuMoment.getLikes());
                    } else {
                        findViewById(R.id.vod_like_num_text).setVisibility(View.GONE);
                    }
                    // The icon is reset from the stored flag, which corrects it if the click
                    // handler and server disagree.
                    if (_cuMoment.isLiked()) {
                        ((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_h);
                    } else {
                        ((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_n);
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<BooleanCall> call, Throwable t) {
        }
    };

    /**
     * Adds nothing to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Releases the player when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wcVideoView != null) {
            wcVideoView.onDestroy();
        }
    }

    /**
     * Clears the background flag, then resumes only if the player reports it was meant to be
     * playing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isBackgroundStop = false;
        if (wcVideoView != null) {
            if (wcVideoView.getVideoPlayState()) {
                wcVideoView.start();
            }
        }
    }

    /**
     * Pauses only an active video, then sets the flag so a load finishing in the background waits
     * for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (wcVideoView.isPlaying()) {
            wcVideoView.pause(false);
        }
        isBackgroundStop = true;
    }

    /**
     * Called by the player when a video is ready; autoplay is skipped while the screen is paused.
     */
    @Override
    public void loadComplete() {
        if (!isBackgroundStop) {
            wcVideoView.start();
        }
    }

    /**
     * The player reports each video it starts loading, so curIndex follows swipes. The like count
     * and icon are then refreshed from that moment, which must have a numeric likes string.
     */
    @Override
    public void startLoad(int vIndex) {
        curIndex = vIndex;
        if (Integer.parseInt(videoList.get(curIndex).getLikes()) > 0) {
            findViewById(R.id.vod_like_num_text).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.vod_like_num_text)).setText(videoList.get(curIndex).getLikes());
        } else {
            findViewById(R.id.vod_like_num_text).setVisibility(View.GONE);
        }
        if (videoList.get(curIndex).isLiked()) {
            ((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_h);
        } else {
            ((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_n);
        }
    }
}
