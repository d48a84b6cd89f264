/*
 * Shows one user's video moments inside VodShowActivity and keeps the buttons around the player in
 * step with them. Two network requests, both started from initData, fetch up to 100 moments and
 * the user's full profile, and both answers go through onPostResponse. That method hands the
 * moment list to a WCVideoPlayView and fills the follow button and tag labels. The player then
 * reports each moment it loads through startLoad, which moves curIndex so that like, report and
 * gift act on that moment. Playback begins only in loadComplete, and only while the page is marked
 * current and not paused in the background.
 */
package com.zalrorel.winkchat.view.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.BooleanCall;
import com.zalrorel.winkchat.model.beans.DonatedCallback;
import com.zalrorel.winkchat.model.beans.FollowStateBean;
import com.zalrorel.winkchat.model.beans.Gift;
import com.zalrorel.winkchat.model.beans.MicrUserInfo;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.model.beans.RCallback;
import com.zalrorel.winkchat.model.beans.StaticConfig;
import com.zalrorel.winkchat.model.beans.UserFull;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.model.http.retrofit.ResponseType.type;
import com.zalrorel.winkchat.module.chat.call.VideoChatExtras;
import com.zalrorel.winkchat.module.gift.GiftDialog;
import com.zalrorel.winkchat.module.gift.IActiveListener;
import com.zalrorel.winkchat.thirdparty.flyingheart.FlyingHeartUtils;
import com.zalrorel.winkchat.thirdparty.flyingheart.FlyingHeartView;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.StringUtil;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.extend.StringExtendFunKt;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow;
import com.zalrorel.winkchat.view.follow.FollowUtil;
import com.zalrorel.winkchat.view.fragment.NewBaseFragment;
import com.zalrorel.winkchat.view.iwidget.WCVideoPlayView;
import com.zalrorel.winkchat.view.msg.P2PChatActivity;
import com.zalrorel.winkchat.view.toast.IToast;
import com.zalrorel.winkchat.view.user.UserInfoActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
public class VodShowFragment extends NewBaseFragment implements View.OnClickListener, WCVideoPlayView.WCVideoCallback {
    /**
     * Tag string kept as written; it differs from the class name.
     */
    public static final String TAG = "VodMainFragment";
    private WCVideoPlayView wcVideoView;
    private View mView;
    /**
     * Index into curMoment shared by the like, report and gift paths. It is -1 until initData sets
     * it to 0, and startLoad moves it as the player changes moment.
     */
    private int curIndex = -1;
    private UserFull curUserFull;
    /**
     * Set in onPause and cleared in onResume, so loadComplete does not start playback while the
     * screen is hidden.
     */
    private boolean isBackgroundStop = false;
    /**
     * True after startPlay or continuePlay, false after stopPlay; loadComplete needs it to start
     * playback.
     */
    private boolean isCurFragment = false;
    private List<Moment.result> curMoment;
    private String curUserId;
    private String curUserName;
    private Moment.result.user curUser;
    /**
     * Holds the five tag labels in order bt1 to bt5; every loop over it assumes exactly five
     * entries.
     */
    private ArrayList<TextView> tgs;
    private boolean isOnLine;
    private FlyingHeartView mFlyHeart;


    /**
     * Copies only the user's id, name, user object and online flag from the item. The moments
     * themselves are fetched again in initData using curUserId.
     */
    public VodShowFragment(Moment.result item, ChangeMomentListion listion) {
        this.curUserId = item.getUser().getId();
        this.curUserName = item.getUser().getName();
        this.curUser = item.getUser();
        this.isOnLine = item.getUser().isOnline();
    }

    public VodShowFragment() {
        AppManager.getAppManager().findActivity(VodShowActivity.class);
    }

    /**
     * Stores the four identity fields, so that a fragment rebuilt through the no-argument
     * constructor gets them back in onCreate. curUser goes in through putSerializable, so its type
     * must be Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("curUserId", curUserId);
        outState.putString("curUserName", curUserName);
        outState.putSerializable("curUser", curUser);
        outState.putBoolean("isOnLine", isOnLine);
    }

    /**
     * Runs after onViewCreated, so initView and initData have already used the values restored in
     * onCreate; this reads the same keys again with the same defaults.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            curUserId = savedInstanceState.getString("curUserId", "");
            curUserName = savedInstanceState.getString("curUserName", "");
            curUser = (Moment.result.user) savedInstanceState.getSerializable("curUser");
            isOnLine = savedInstanceState.getBoolean("isOnLine", false);
        }
    }

    /**
     * The view is not built from this id; onCreateView inflates fragment_vod_item itself.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept across view recreation, so on later calls the lookups below
        // rebind to the same views.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_vod_item, container, false);

        wcVideoView = mView.findViewById(R.id.wc_video_view);
        wcVideoView.setVideoCallback(this);

        mFlyHeart = mView.findViewById(R.id.like_fly_heart);

        // The list is rebuilt on every call and all five labels start hidden until onPostResponse
        // has tags to show.
        tgs = new ArrayList<TextView>();
        tgs.add((TextView) mView.findViewById(R.id.user_tag_bt1));
        tgs.add((TextView) mView.findViewById(R.id.user_tag_bt2));
        tgs.add((TextView) mView.findViewById(R.id.user_tag_bt3));
        tgs.add((TextView) mView.findViewById(R.id.user_tag_bt4));
        tgs.add((TextView) mView.findViewById(R.id.user_tag_bt5));
        for (int i = 0; i < 5; i++) {
            tgs.get(i).setVisibility(View.GONE);
        }

        mView.findViewById(R.id.vod_friend_add_btn).setOnClickListener(this);

        mView.findViewById(R.id.vod_start_chat_btn).setOnClickListener(this);
        mView.findViewById(R.id.vod_like_btn).setOnClickListener(this);
        mView.findViewById(R.id.vod_gift_btn).setOnClickListener(this);
        mView.findViewById(R.id.vod_show_report_btn).setOnClickListener(this);
        // Requires login, then asks the server for a channel for curUserId. A result of "0" counts
        // as success: it records call_referer 2 and logs an event. Any other result, a null reply
        // or a network error shows the view_user_talking notice for 3000 ms instead.
        ViewExtendFunKt.click(mView.findViewById(R.id.liketotalk), 2000, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) return null;
                PostRequest.getChannelId(new PostRequest.onCallbackListener() {
                    @Override
                    public void onResponse(type t, String json, RCallback info) {
                        BaseBean rCallback = (BaseBean)info;
                        if (rCallback!=null && "0".equals(rCallback.getResult())) {
                            VideoChatExtras.call_referer = 2;
                            UmengDiyEventUtilKt.actionEvent2(mView.getContext(),"find_video_detail_online_request_video");
                        }else{
                            mView.findViewById(R.id.view_user_talking).setVisibility(View.VISIBLE);
                            // The delayed hide runs on the "default" queue of HandlerPool.
                            HandlerPool.INSTANCE.postDelayed(3000, "default", new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    // The checks skip the hide if the notice view cannot be found
                                    // when the delayed task runs.
                                    if (mView != null && mView.findViewById(R.id.view_user_talking) != null)
                                        mView.findViewById(R.id.view_user_talking).setVisibility(View.GONE);
                                    return Unit.INSTANCE;
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(type t, Throwable e, String json) {
                        mView.findViewById(R.id.view_user_talking).setVisibility(View.VISIBLE);
                        HandlerPool.INSTANCE.postDelayed(3000, "default", new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                if (mView != null && mView.findViewById(R.id.view_user_talking) != null) mView.findViewById(R.id.view_user_talking).setVisibility(View.GONE);
                                return Unit.INSTANCE;
                            }
                        });
                    }
                }, curUserId);
                return null;
            }
        });


        mView.findViewById(R.id.vod_display_back_portrait).setOnClickListener(this);
        mView.findViewById(R.id.vod_title_avater).setOnClickListener(this); // 头像
        mView.findViewById(R.id.discovery_usertitle_layout).setOnClickListener(this); // 昵称

        return mView;
    }

    /**
     * Restores the identity fields before the view exists, so initView and the requests in
     * initData use the saved user id rather than null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            curUserId = savedInstanceState.getString("curUserId", "");
            curUserName = savedInstanceState.getString("curUserName", "");
            curUser = (Moment.result.user) savedInstanceState.getSerializable("curUser");
            isOnLine = savedInstanceState.getBoolean("isOnLine", false);
        }
    }

    /**
     * Order matters here. initView first fills the header from curUser, and only then does
     * initData start the requests whose answers write into the same views.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    /**
     * Callbacks for stepping to the previous or next moment.
     */
    public interface ChangeMomentListion {
        void preOne();

        void nextOne();
    }

    /**
     * Shared by the like and unlike requests. It acts only when the body reports true: it flips
     * isLiked on the current moment and adjusts the likes string by one. For example, likes "4"
     * and not liked becomes liked with "5". It then shows a toast and refreshes the count label
     * and icon. A false result or a failure leaves the local moment unchanged.
     */
    Callback<BooleanCall> likeCallBack = new Callback<BooleanCall>() {
        @Override
        public void onResponse(Call<BooleanCall> call, Response<BooleanCall> response) {
            if (response.body() != null && response.body().isResult()) {
                if (curMoment.get(curIndex).isLiked()) {
                    curMoment.get(curIndex).setIsLiked(false);
                    curMoment.get(curIndex).setLikes((Integer.parseInt(curMoment.get(curIndex).getLikes()) - 1) + "");
                    // The toast is wrapped so that an error while showing it cannot stop the count
                    // and icon refresh below.
                    try {
                        if (mView != null && mView.getContext() != null)
                            IToast.showCenter(mView.getContext(), mView.getContext().getResources().getString(R.string.Discover_Unlike), 0);
                    } catch (Exception e) {

                    }
                } else {
                    curMoment.get(curIndex).setIsLiked(true);
                    curMoment.get(curIndex).setLikes((Integer.parseInt(curMoment.get(curIndex).getLikes()) + 1) + "");
                    try {
                        if (mView != null && mView.getContext() != null)
                            IToast.showCenter(mView.getContext(), mView.getContext().getResources().getString(R.string.Discover_Like), 0);
                    } catch (Exception e) {

                    }
                }
                // The count label is hidden at zero and shown with the raw string otherwise; likes
                // is stored as text and parsed each time.
                if (Integer.parseInt(curMoment.get(curIndex).getLikes()) > 0) {
                    mView.findViewById(R.id.vod_like_num_text).setVisibility(View.VISIBLE);
                    ((TextView) mView.findViewById(R.id.vod_like_num_text)).setText(curMoment.get(curIndex).getLikes());
                } else {
                    mView.findViewById(R.id.vod_like_num_text).setVisibility(View.GONE);
                }
                if (curMoment.get(curIndex).isLiked()) {
                    ((ImageView) mView.findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_h);
                } else {
                    ((ImageView) mView.findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_n);
                }
            }
        }

        @Override
        public void onFailure(Call<BooleanCall> call, Throwable t) {

        }
    };

    /**
     * Fills the header from the user passed to the constructor or restored from state; without a
     * view there is nothing to fill.
     */
    private void initView() {
        if (mView == null) return;
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.mipmap.electric).error(R.mipmap.electric)
                .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);

        if (curUser != null) {
            if (curUser.getPhoto() != null) {
                curUser.getPhoto().getSmall_url();
            }
            // The flag is loaded only for a non-empty country code.
            String cc = curUser.getCc();
            if (cc != null && !"".equals(cc)) {
                ViewExtendFunKt.loadGq((ImageView) mView.findViewById(R.id.country_flag), cc, true);
            }

            // Builds the info line from positive values only. For example, age 25, height 0 and
            // weight 50 gives "25 50kg ", with a trailing space.
            String basicInfoTxt = "";
            if (curUser.getAge() > 0) {
                basicInfoTxt += curUser.getAge() + " ";
            }
            if (curUser.getHeight() > 0) {
                basicInfoTxt += curUser.getHeight() + "cm ";
            }
            if (curUser.getWeight() > 0) {
                basicInfoTxt += curUser.getWeight() + "kg ";
            }

            ((TextView) mView.findViewById(R.id.found_show_age)).setText(basicInfoTxt);

            ((TextView) mView.findViewById(R.id.vod_title_name)).setText(curUserName);

            // Gender 1 shows vod_m_icon; any other value, including 0, shows vod_wm_icon.
            int gender = curUser.getGender();
            mView.findViewById(R.id.vod_m_icon).setVisibility(gender == 1 ? View.VISIBLE : View.GONE);
            mView.findViewById(R.id.vod_wm_icon).setVisibility(gender == 1 ? View.GONE : View.VISIBLE);

        }


        ((TextView) mView.findViewById(R.id.vod_title_name)).setText(curUserName);
        mView.findViewById(R.id.vod_friend_add_btn).setVisibility(View.GONE); //默认不显示，如果不是自己就显示
        // A null logged-in id is compared as "", so the call button is hidden only when the viewed
        // user is the current user.
        if (StringUtil.isEquals(curUserId, UserManager.getInstance().getUserId() != null ? UserManager.getInstance().getUserId() : "")) {
            mView.findViewById(R.id.liketotalk).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.liketotalk).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clears the background flag so loadComplete may start playback again.
     */
    @Override
    public void onResume() {
        super.onResume();

        isBackgroundStop = false;

        // For another user's page, the follow state is requested again on every resume, so the
        // button reflects follows changed on other screens. One id is sent, so only the first
        // entry of the reply is read, and the isAlive check drops replies that arrive after the
        // fragment is gone.
        if (!StringUtil.isEquals(UserManager.getInstance().getUserId() == null ? "" : UserManager.getInstance().getUserId(), curUserId)) {
            HttpExtendsKt.startRequest(PostRequest.getPostRequest().getFollowPeerState(StringExtendFunKt.toJson(CollectionsKt.listOf(curUserId))), list -> {
                if (!isAlive()) return Unit.INSTANCE;
                if (list != null && list.size() != 0) {
                    FollowUtil.INSTANCE.viewState1((TextView) mView.findViewById(R.id.vod_friend_add_btn), ((FollowStateBean) list.get(0)).getFollow_state());
                }
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Resets the index and starts two independent requests: moments for curUserId from offset 0
     * with a limit of 100, and the full profile. Either can answer first, and each is routed into
     * onPostResponse.
     */
    @Override
    public void initData() {
        curIndex = 0;
        // 请求Moment
        PostRequest.getPostRequest().getMoments(curUserId, 0, 100).enqueue(new Callback<Moment>() {
            @Override
            public void onResponse(Call<Moment> call, Response<Moment> response) {
                // A reply arriving after destruction is dropped; the profile callback below checks
                // only for a null body.
                if (isDestroy || response.body() == null) return;
                onPostResponse(type.GET_MOMENT, response.body());
            }

            @Override
            public void onFailure(Call<Moment> call, Throwable t) {

            }
        });

        PostRequest.getUserFull(curUserId, new Callback<UserFull>() {
            @Override
            public void onResponse(Call<UserFull> call, Response<UserFull> response) {
                if (response.body() == null) return;
                onPostResponse(type.GET_USER_FULL, response.body());
            }

            @Override
            public void onFailure(Call<UserFull> call, Throwable t) {

            }
        });
    }

    /**
     * Dispatches on the clicked view's id. The gift, follow, chat and like actions all go through
     * the login check first, which may show a login dialog and return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vod_gift_btn: {
                if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) return;
                // Opens the gift dialog with emoticonListener, which receives the chosen gift.
                GiftDialog.otherShow(ViewExtendAttrKt.getBaseActivity(mView), emoticonListener, 12, getMainScope());
            }
            break;
            // Hands the playing video id back to the opener with result code 4113 and closes the
            // screen. The casts require the host context to be a VodShowActivity.
            case R.id.vod_display_back_portrait: {
                Intent intent = new Intent();
                intent.putExtra("PlayedVideoId", ((VodShowActivity) this.mView.getContext()).getPlayingId());
                ((VodShowActivity) this.mView.getContext()).setResult(4113, intent);
                ((VodShowActivity) this.mView.getContext()).finish();
            }
            break;
            case R.id.vod_friend_add_btn:
                if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) return;
                TextView tv_add_follow = (TextView) mView.findViewById(R.id.vod_friend_add_btn);
                // The follow state is read back from the button text: the IM_Attention label means
                // not followed yet, so it follows; any other text unfollows. Both paths redraw the
                // button from the state the server returns.
                if (getResources().getString(R.string.IM_Attention).equals(tv_add_follow.getText())) {
                    FollowUtil.INSTANCE.follow((INetObserver) getActivity(), curUserId, follow_state -> {
                        FollowUtil.INSTANCE.viewState1(tv_add_follow, follow_state);
                        UmengDiyEventUtilKt.actionEvent2(mView.getContext(),"find_video_detail_add_friends");
                        return Unit.INSTANCE;
                    });
                } else {
                    FollowUtil.INSTANCE.unFollow((INetObserver) getActivity(), curUserId, follow_state -> {
                        FollowUtil.INSTANCE.viewState1(tv_add_follow, follow_state);
                        return Unit.INSTANCE;
                    });
                }
                break;
            case R.id.vod_start_chat_btn: {
                if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) return;
                // Opens a direct chat keyed by the shown user's id and name.
                Intent intent = new Intent(this.mView.getContext(), P2PChatActivity.class);
                intent.putExtra("sessionId", curUserId);
                intent.putExtra("sessionName", curUserName);
                this.mView.getContext().startActivity(intent);
                UmengDiyEventUtilKt.actionEvent2(mView.getContext(),"find_video_detail_chat");
                break;
            }
            // Tapping either the avatar or the name opens the same profile screen with a slide
            // animation.
            case R.id.vod_title_avater:
            case R.id.discovery_usertitle_layout: {
                Intent intent = new UserInfoActivity.Builder().setAccount(curUserId).build(mView.getContext());
                this.mView.getContext().startActivity(intent);
                ((Activity) this.mView.getContext()).overridePendingTransition(R.anim.activity_of_left, R.anim.activity_0__100);
            }
            break;
            case R.id.vod_like_btn:
                if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) return;
                // Acts only when curIndex points into the loaded list. The icon is swapped at
                // once, and likeCallBack updates the count when the server answers. The heart
                // animation and event fire only on like, not on unlike.
                if (curMoment != null && curMoment.size() > curIndex) {
                    if (curMoment.get(curIndex).isLiked()) {
                        PostRequest.getPostRequest().unlike(Long.parseLong(curMoment.get(curIndex).getId())).enqueue(likeCallBack);
                        ((ImageView) mView.findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_n);
                    } else {
                        PostRequest.getPostRequest().like(Long.parseLong(curMoment.get(curIndex).getId())).enqueue(likeCallBack);
                        ((ImageView) mView.findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_h);
                        FlyingHeartUtils.playFlying(mFlyHeart);
                        UmengDiyEventUtilKt.actionEvent2(mView.getContext(),"find_video_detail_praise");
                    }
                }
                break;
            case R.id.vod_show_report_btn:
                // Logged-out users get a toast and return before the login dialog check; the
                // report is sent through the host activity with the moment id parsed as a long.
                if (UserManager.getInstance().getLoginState() == UserManager.LoginState.UNLOGIN) {
                    IToast.show(getContext(), getString(R.string.Login_NeedLogin));
                    return;
                }
                if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) return;
                if (curMoment != null && curMoment.size() > curIndex) {
                    Long moment_id = Long.parseLong(curMoment.get(curIndex).getId());
                    ((VodShowActivity) this.mView.getContext()).sendReport(curUserId, moment_id);
                }
                break;
        }
    }

    /**
     * Receives gifts chosen in the gift dialog and sends them against the moment at curIndex.
     */
    private IActiveListener emoticonListener = new IActiveListener() {
        @Override
        public void close() {

        }

        @Override
        public void donateGift(final Gift gift, List<MicrUserInfo> funnyMsgs, int count) {
            // Skips sending when no moment is loaded for the current index.
            if (curMoment == null || curMoment.size() <= curIndex) return;
            String orderTime = "" + new Date().getTime();
            // The trade id is the user id (or "" when missing) followed by the current time in
            // milliseconds; user "u1" at time 1234 gives "u11234".
            String tradeId = (UserManager.getInstance().getUserId() != null ? UserManager.getInstance().getUserId() : "") + orderTime;
            // Fudai gifts are sent with a count of 1 whatever count was chosen. The animation id
            // packs the sent id in the high bits: gift id 3 and returned gift id 5 give (3 << 16)
            // + 5 = 196613.
            if (gift instanceof StaticConfig.Fudai) {
                HttpExtendsKt.startRequest(PostRequest.getPostRequest().donateFudai(curUserId,gift.id,1,tradeId,"moment",Integer.parseInt(curMoment.get(curIndex).getId())), VodShowFragment.this, result -> {
                    UserManager.getInstance().getUserInfo().coin = result.coin+"";
                    DialogGiftCenterShow.showSVGA((VodShowActivity) VodShowFragment.this.mView.getContext(), (gift.id << 16) + result.gift_id, null);
                    return Unit.INSTANCE;
                });
            } else {
                // Ordinary gifts send the chosen count and package flag, and update the stored
                // coin balance when the reply carries a result. The animation is shown whenever
                // the fragment is not destroyed, even with an empty body.
                PostRequest.getPostRequest().giftDonate(curUserId, gift.id, count, false, 1, tradeId,"moment",Integer.parseInt(curMoment.get(curIndex).getId()),gift.isPackage).enqueue(new Callback<DonatedCallback>() {
                    @Override
                    public void onResponse(Call<DonatedCallback> call, Response<DonatedCallback> response) {
                        if (isDestroy) return;
                        DonatedCallback callback = response.body();
                        if (callback != null && callback.getResult() != null) {
                            UserManager.getInstance().getUserInfo().coin = callback.getResult().getCoin() + "";
                        }
                        DialogGiftCenterShow.showSVGA((VodShowActivity) VodShowFragment.this.mView.getContext(), gift.id, null);
                    }

                    @Override
                    public void onFailure(Call<DonatedCallback> call, Throwable t) {

                    }
                });
            }

        }
    };

    /**
     * Routes both initData replies. A profile reply sets the follow button, stores curUserFull and
     * shows the tags. A moment reply stores the list and gives it to the player.
     */
    public void onPostResponse(type type, RCallback response) {
        if (type == type.GET_USER_FULL) {
            UserFull callback = (UserFull) response;
            if (callback.getResult() != null) {
                // On the user's own page, the follow button stays hidden; otherwise it is drawn
                // from the follow_state in the profile.
                if (StringUtil.isEquals(UserManager.getInstance().getUserId() == null ? "" : UserManager.getInstance().getUserId(), curUserId)) { // 是否是自己
                    mView.findViewById(R.id.vod_friend_add_btn).setVisibility(View.GONE);
                } else {
                    FollowUtil.INSTANCE.viewState1((TextView) mView.findViewById(R.id.vod_friend_add_btn), callback.getResult().follow_state);
                }

                curUserFull = callback;

                // Shows at most the first five tag words and hides the remaining labels; for
                // example, two tags show bt1 and bt2 and hide bt3 to bt5.
                if (curUserFull.getResult().getTags() != null && curUserFull.getResult().getTags().size() > 0) {
                    for (int i = 0; i < 5; i++) {
                        if (i < curUserFull.getResult().getTags().size()) {
                            tgs.get(i).setVisibility(View.VISIBLE);
                            tgs.get(i).setText(curUserFull.getResult().getTags().get(i).getWord());
                        } else {
                            tgs.get(i).setVisibility(View.GONE);
                        }
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        tgs.get(i).setVisibility(View.GONE);
                    }
                }
            }
        } else if (type == type.GET_MOMENT) {
            Moment callback = (Moment) response;
            curMoment = callback.getResult();
            // The player gets the list only when it is non-empty, starting from the first moment;
            // an empty or null result leaves the player without data.
            if (this.mView.getContext() != null && curMoment != null && curMoment.size() > 0) {
                curIndex = 0;
                wcVideoView.setMomentData(curMoment, curIndex);
            }
        }
    }

    /**
     * Pauses a playing video and marks the page as backgrounded, so a load finishing while hidden
     * does not start it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(wcVideoView.isPlaying()){
            wcVideoView.pause(false);
        }
        isBackgroundStop = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases the player; mView itself is kept and reused by onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wcVideoView != null) {
            wcVideoView.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Marks the page as not current and pauses any playback, so a later loadComplete will not
     * start it.
     */
    public void stopPlay() {
        isCurFragment = false;
        if (wcVideoView.isPlaying()) {
            wcVideoView.pause(false);
        }
    }

    /**
     * Marks the page as current and starts the player at once, without waiting for loadComplete.
     */
    public void continuePlay() {
        isCurFragment = true;
        if (wcVideoView != null)
            wcVideoView.start();
    }

    /**
     * Restarts from the first moment. Playback itself begins when the player calls loadComplete,
     * which now sees the page as current.
     */
    public void startPlay() {
        isCurFragment = true;
        curIndex = 0;
        if (curMoment != null && curMoment.size() > 0) {
            wcVideoView.setMomentData(curMoment, curIndex);
        }
    }

    /**
     * Called by the player when a moment has loaded, per the existing note; it starts only on the
     * current, visible page.
     */
    @Override
    public void loadComplete() {
        if (isCurFragment && !isBackgroundStop) {  //加载缓存完毕并且是当前页
            wcVideoView.start();
        }
    }

    /**
     * Called by the player with the index it is loading. It moves curIndex so that like, gift and
     * report target that moment, then redraws the count label and like icon from that moment's
     * data.
     */
    @Override
    public void startLoad(int index) {
        curIndex = index;
        if (Integer.parseInt(curMoment.get(curIndex).getLikes()) > 0) {
            mView.findViewById(R.id.vod_like_num_text).setVisibility(View.VISIBLE);
            ((TextView) mView.findViewById(R.id.vod_like_num_text)).setText(curMoment.get(curIndex).getLikes());
        } else {
            mView.findViewById(R.id.vod_like_num_text).setVisibility(View.GONE);
        }
        if (curMoment.get(curIndex).isLiked()) {
            ((ImageView) mView.findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_h);
        } else {
            ((ImageView) mView.findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_n);
        }
    }
}
