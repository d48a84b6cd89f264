/*
 * Plays one video of a Media item in a KSYTextureView with a tap-to-toggle play button, and covers
 * it with a blur and unlock panel while the item is private and locked. getInstance keeps the
 * Media and the autoplay flag on the instance and puts the video URL in the arguments. initView
 * configures the player, starts asynchronous preparation and calls setLocked. needPlay and
 * isPrepared coordinate playback: start() may run before preparation ends, in which case the
 * prepared callback begins playing. The unlock flow has a single coin2 price and always sends 1 as
 * the request's last argument, and the player is paused in onPause and released in onDestroyView.
 */
package com.zalrorel.winkchat.view.friend;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.utils.DialogUtil;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.NoDoubleClickListener;
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.UmengEventBean;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.fragment.MyBaseFragment;
import com.zalrorel.winkchat.view.user.VIPDialog;
import com.ksyun.media.player.KSYTextureView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

/**
 * 视频预览Fragment
 */
public class MediaVideoFragment extends MyBaseFragment {
    /**
     * Bundle key for the video URL, the only value stored in the arguments.
     */
    private static final String path_key = "path_key";
    private String videoPath;
    private KSYTextureView mPlayer;
    /**
     * Set by the prepared callback; start() only starts the player once it is true.
     */
    private boolean isPrepared;
    private ImageView ivPlay;
    private ImageView blurringView;
    private View infoLayout;
    private TextView vipBtn;
    private TextView coinBtn;
    /**
     * Read in each onResume to decide whether to attempt autoplay.
     */
    private boolean isAutoPlay;
    private Media media;
    /**
     * Records that playback was requested, so the prepared callback plays instead of only showing
     * a frame. It is reset in onViewCreated so a rebuilt view does not inherit an earlier request.
     */
    private boolean needPlay = false;
    /**
     * Package-private and reassigned on each coin-button tap, so the confirm listener dismisses
     * the dialog most recently shown.
     */
    Dialog dialog = null;

    public MediaVideoFragment() {
    }

    /**
     * media.video must be non-null, because its url is read at once.
     */
    public static MediaVideoFragment getInstance(Media media, boolean isAutoPlay) {
        MediaVideoFragment fragment = new MediaVideoFragment();
        fragment.media = media;
        fragment.isAutoPlay = isAutoPlay;
        Bundle args = new Bundle();
        args.putString(path_key, media.video.url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_preview_video, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        needPlay = false;
        initView(view);
    }

    protected void initView(View view) {
        videoPath = getArguments().getString(path_key);
        mPlayer = view.findViewById(R.id.player);
        ivPlay = view.findViewById(com.zalrorel.winkchat.store2.R.id.iv_play);
        blurringView = view.findViewById(R.id.priview_locked_blurview2);
        infoLayout = view.findViewById(R.id.priview_locked_info_layout);
        vipBtn = view.findViewById(R.id.priview_locked_vip_btn);
        coinBtn = view.findViewById(R.id.priview_locked_coin_btn);

        // The label always uses coin2, the same price that unlock(1) checks against the balance.
        coinBtn.setText(getContext().getString(R.string.UserInfo_PriviewLockedCoinLabelvideo,
                Config.getConfig().getResult().media.coin2 + ""));
        // The play icon is visible while paused and hidden while playing, so each tap flips both
        // the player and the icon.
        view.findViewById(com.zalrorel.winkchat.store2.R.id.iv_play).setOnClickListener(v -> {
            //播放或暂停
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                ivPlay.setVisibility(View.VISIBLE);
            } else {
                mPlayer.start();
                ivPlay.setVisibility(View.INVISIBLE);
            }
        });

        // Looping is off, so at the end the player rewinds to 0 and shows the icon; the next tap
        // replays from the start.
        mPlayer.setOnCompletionListener(player -> {
            player.seekTo(0);
            ivPlay.setVisibility(View.VISIBLE);
        });

        mPlayer.setKeepScreenOn(true);
        mPlayer.setLooping(false);
        // Autoplay is disabled, so playback begins only from the prepared callback, start() or a
        // tap.
        mPlayer.shouldAutoPlay(false);
        // When needPlay is set, preparation starts playback at once; otherwise the player seeks to
        // position 1 so a frame is shown under the play icon.
        mPlayer.setOnPreparedListener(player -> {
            isPrepared = true;
            if (needPlay) {
                mPlayer.start();
                ivPlay.setVisibility(View.INVISIBLE);
            } else {
                mPlayer.seekTo(1);
                ivPlay.setVisibility(View.VISIBLE);
            }
        });
        // A failing setDataSource is only printed; isPrepared then stays false and start() never
        // starts the player.
        try {
            mPlayer.setDataSource(videoPath);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setLocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only media that is neither private nor locked autoplays, so a private item stays paused
        // after it is unlocked until it is tapped.
        if (isAutoPlay) {
            if (!media.isPrivate && !media.locked) {
                start();
            }
        }
    }

    private void setLocked() {
        // media must be non-null here, since it is read without a check.
        if (media.isPrivate && media.locked) {
            blurringView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            // A logged-in non-VIP sees the VIP tip text; a VIP or a logged-out user sees the
            // free-unlock text.
            if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && !UserManager.getInstance().getUserInfo().vip) {
                vipBtn.setText(getActivity().getResources().getText(R.string.AlbumBrowser_VipTip));
            } else {

                vipBtn.setText(getActivity().getResources().getText(R.string.UserInfo_VipUnlockFree));
            }
            // Hidden only for a logged-in VIP whose chance1 is 0; non-VIP users always see it, and
            // unlock(0) sends them to the VIP dialog.
            if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && UserManager.getInstance().getUserInfo().vip && UserManager.getInstance().getUserInfo().chance1 == 0) {
                vipBtn.setVisibility(View.GONE);
            } else {
                vipBtn.setVisibility(View.VISIBLE);
                vipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击vip解锁查看视频
                        UmengDiyEventUtilKt.actionEvent(getContext(), "click_vip_unlock_photos", new UmengEventBean("点击对象所在页面", "个人主页"));
                        unlock(0);
                    }
                });
            }
            coinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击金币解锁查看视频
                    UmengDiyEventUtilKt.actionEvent(getContext(), "click_gold_right_pay", new UmengEventBean("点击对象所在页面", "个人主页 - 金币解锁确认支付弹窗"));
                    UmengDiyEventUtilKt.actionEvent(getContext(), "click_gold_unlock_photos", new UmengEventBean("点击对象所在页面", "个人主页"));

                    // Both analytics events above fire before this check, so they are recorded
                    // even when the user is not logged in.
                    if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) {
                        return;
                    }
                    // Shows coin2 as the price and the stored coin string as the balance; keeping
                    // the dialog in the field lets the confirm listener dismiss it.
                    dialog = DialogUtil.showBottomDialog(getActivity(), R.layout.coins_unlock_ablum_dialog_layout, view -> {
                        view.setBackground(ShapeAndSelectUtil.INSTANCE.createShape(getActivity(), "#ffffff-20,20,0,0"));
                        ((TextView) view.findViewById(com.zalrorel.winkchat.store2.R.id.tv_remain_coins_num)).setText(getString(R.string.UserInfo_Balance, UserManager.getInstance().getUserInfo().coin));
                        ((TextView) view.findViewById(com.zalrorel.winkchat.store2.R.id.tvPayCoinNum)).setText("" + Config.getConfig().getResult().media.coin2);
                        // Taps within 500 ms of the last are ignored, so one confirmation starts a
                        // single unlock(1); the dialog closes as soon as the request is started.
                        view.findViewById(com.zalrorel.winkchat.store2.R.id.tvUnlockOk).setOnClickListener(new NoDoubleClickListener(500) {
                            @Override
                            public void onNoDoubleClick(View v) {
                                unlock(1);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    });
                }
            });
        } else {
            blurringView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * type 0 is the VIP path and any other value the coin path; login is checked first because the
     * VIP button calls in without checking.
     */
    final void unlock(int type) {
        if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) {
            return;
        }
        if (type == 0) {
            if (UserManager.getInstance().getUserInfo().vip) {
                // false marks a non-coin unlock and the last argument is always 1; the cast
                // requires the context to be a BaseActivity.
                PostRequest.getPostRequest().unlock(media.id, false, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>((BaseActivity) getContext()) {
                    @Override
                    public void onSuccess(Boolean data) {
                        if (data) {
                            // Spends one local VIP chance without going below zero: chance1 3
                            // becomes 2, and 0 stays 0.
                            if (UserManager.getInstance().getUserInfo().vip && UserManager.getInstance().getUserInfo().chance1 > 0) {
                                UserManager.getInstance().getUserInfo().chance1 = UserManager.getInstance().getUserInfo().chance1 - 1;
                            }
                            media.locked = false;
                            blurringView.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                            RxBus2.getInstance().post("refresh-" + media.id);
                            UmengDiyEventUtilKt.actionEvent(MediaVideoFragment.this.getContext(), "btn_unlock_phto", new UmengEventBean("解锁方式", "VIP权限解锁"));
                        }
                    }
                });
            } else {
                // Non-VIP users get the VIP dialog with argument 25; nothing is shown if the host
                // activity is not a BaseActivity.
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    VIPDialog.show((BaseActivity) activity, 25);
                }
            }
        } else {
            // coin must parse as an int, or parseInt throws. Example: balance 10 with coin2 20
            // opens the pay dialog with argument 25; balance 20 unlocks, since only a smaller
            // balance is refused.
            int myCoins = Integer.parseInt(UserManager.getInstance().getUserInfo().coin);
            int payCoins = Config.getConfig().getResult().media.coin2;
            if (myCoins < payCoins) {
                DialogUtilKtKt.showBottomPayDialog(ViewExtendAttrKt.getBaseActivity(getContext()), 25);
            } else {
                startUnlock();
            }
        }
    }

    /**
     * true marks a coin unlock. On success the overlay is hidden but playback is not started, and
     * the local coin balance is not changed here.
     */
    private void startUnlock() {
        PostRequest.getPostRequest().unlock(media.id, true, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>((BaseActivity) getContext()) {
            @Override
            public void onSuccess(Boolean data) {
                if (data) {
                    media.locked = false;
                    blurringView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                    RxBus2.getInstance().post("refresh-" + media.id);
                    UmengDiyEventUtilKt.actionEvent(MediaVideoFragment.this.getContext(), "btn_unlock_phto", new UmengEventBean("解锁方式", "金币解锁"));
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without rewinding, unlike pause(), so a later start() continues from the same
        // position.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * needPlay is set before the checks so that, if preparation has not finished, the prepared
     * callback starts playback later. After onDestroyView mPlayer is null and the call does
     * nothing further.
     */
    public void start() {
        needPlay = true;
        if (mPlayer != null) {
            if (!mPlayer.isPlaying()) {
                if (isPrepared) {
                    ivPlay.setVisibility(View.INVISIBLE);
                    mPlayer.start();
                }
            }
        }
    }

    /**
     * Rewinds to 0 and then pauses, and only while playing; any player exception is ignored.
     * needPlay is left as it was.
     */
    public void pause() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                try {
                    mPlayer.seekTo(0);
                    mPlayer.pause();
                    ivPlay.setVisibility(View.VISIBLE);
                } catch (Throwable ignore) {

                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pauses and releases the player, then nulls the field so that start() and pause() do
        // nothing once the view is gone.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroyView();
    }
}
