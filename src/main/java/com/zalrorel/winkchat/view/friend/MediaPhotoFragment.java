/*
 * Shows one photo of a Media item in a PhotoView and, while the item is private and locked, covers
 * it with a blur and an info panel offering a VIP unlock and a coin unlock. getInstance keeps the
 * Media and scene on the instance and puts only the big photo URL in the arguments. onViewCreated
 * runs initView, which loads that URL and calls setLocked to choose the overlay and wire the
 * buttons. Both buttons lead to unlock, which checks login and then requests the unlock, opens the
 * VIP dialog, or compares the coin balance with the price before calling startUnlock. A successful
 * unlock clears media.locked, hides the overlay and posts a refresh event for the media id.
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
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.fragment.MyBaseFragment;
import com.zalrorel.winkchat.view.user.VIPDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import uk.co.senab2.photoview2.PhotoView;

/**
 * 图片预览Fragment
 */
public class MediaPhotoFragment extends MyBaseFragment {
    /**
     * Bundle key for the photo URL, which is the only value stored in the arguments.
     */
    private static final String path_key = "path_key";
    private String path;
    private PhotoView iv;
    private ImageView blurringView;
    private View infoLayout;
    private TextView vipBtn;
    private TextView coinBtn;
    /**
     * media and scene are set only by getInstance; an instance made through the empty constructor
     * has media null and scene 0, and setLocked then shows no overlay.
     */
    private Media media;
    /**
     * Picks prices and the request kind: 25 and 27 are checked below, and 27 also sends 2 instead
     * of 1 as the last argument of the unlock request.
     */
    private int scene;
    private Dialog confirmDialog;
    /**
     * Package-private and reassigned on each coin-button tap, so the confirm listener dismisses
     * the dialog most recently shown.
     */
    Dialog dialog = null;

    public MediaPhotoFragment() {
    }

    /**
     * media.photo must be non-null, because big_url is read at once.
     */
    public static MediaPhotoFragment getInstance(Media media, int scene) {
        MediaPhotoFragment fragment = new MediaPhotoFragment();
        fragment.media = media;
        fragment.scene = scene;
        Bundle args = new Bundle();
        args.putString(path_key, media.photo.big_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_album_photo, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected void initView(View view) {
        // getArguments() is non-null for instances built by getInstance.
        path = getArguments().getString(path_key);
        iv = (view.findViewById(com.zalrorel.winkchat.store2.R.id.iv));
        blurringView = view.findViewById(R.id.priview_locked_blurview2);
        infoLayout = view.findViewById(R.id.priview_locked_info_layout);
        vipBtn = view.findViewById(R.id.priview_locked_vip_btn);
        coinBtn = view.findViewById(R.id.priview_locked_coin_btn);
        // Button label price: coin1 for scene 25 and coin2 for any other scene, passed to the
        // format string as text.
        if (scene == 25) {
            coinBtn.setText(getContext().getString(R.string.UserInfo_PriviewLockedCoinLabelPhoto,
                    Config.getConfig().getResult().media.coin1 + ""));
        } else {
            coinBtn.setText(getContext().getString(R.string.UserInfo_PriviewLockedCoinLabelPhoto,
                    Config.getConfig().getResult().media.coin2 + ""));
        }
        // The image loads whatever the lock state; setLocked only decides whether the blur and
        // panel cover it.
        ViewExtendFunKt.loadUrlNew(iv, path);
        setLocked();
    }

    private void setLocked() {
        // Only an item that is both private and locked gets the overlay; a null media, a public
        // item or an unlocked private item hides both views.
        if (media != null && media.isPrivate && media.locked) {
            blurringView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            // A logged-in non-VIP sees the VIP tip text, and a VIP or a logged-out user sees the
            // free-unlock text; if reading the user info throws, the label falls back to the VIP
            // tip.
            try {
                if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && !UserManager.getInstance().getUserInfo().vip) {
                    vipBtn.setText(getActivity().getResources().getText(R.string.AlbumBrowser_VipTip));
                } else {
                    vipBtn.setText(getActivity().getResources().getText(R.string.UserInfo_VipUnlockFree));
                }
            } catch (Exception e) {
                vipBtn.setText(getActivity().getResources().getText(R.string.AlbumBrowser_VipTip));
            }
            // A logged-in user whose chance1 is 0 gets no VIP button at all, whether VIP or not;
            // logged-out users and any other chance1 value show it.
            if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && UserManager.getInstance().getUserInfo().chance1 == 0) {
                vipBtn.setVisibility(View.GONE);
            } else {
                vipBtn.setVisibility(View.VISIBLE);
                vipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengDiyEventUtilKt.actionEvent(getContext(), "click_vip_unlock_photos", new UmengEventBean("点击对象所在页面", "个人主页"));
                        unlock(0);
                    }
                });
            }
            coinBtn.setOnClickListener(v -> {
                UmengDiyEventUtilKt.actionEvent(getContext(), "click_gold_right_pay", new UmengEventBean("点击对象所在页面", "个人主页 - 金币解锁确认支付弹窗"));
                // Login is checked before the dialog opens; judgeLoginAndShowDialog handles the
                // not-logged-in case and the tap ends here.
                if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) {
                    return;
                }
                UmengDiyEventUtilKt.actionEvent(getContext(), "click_gold_unlock_photos", new UmengEventBean("点击对象所在页面", "个人主页"));
                // Kept in a field so the confirm listener can dismiss it. The dialog shows coin3
                // as the price in scene 27 and coin1 in every other scene.
                dialog = DialogUtil.showBottomDialog(getActivity(), R.layout.coins_unlock_ablum_dialog_layout, view1 -> {
                    // Rounded white top corners; the balance line shows the coin string exactly as
                    // held in the user info.
                    view1.setBackground(ShapeAndSelectUtil.INSTANCE.createShape(getActivity(), "#ffffff-20,20,0,0"));
                    ((TextView) view1.findViewById(com.zalrorel.winkchat.store2.R.id.tvPayCoinNum)).setText("" + (scene == 27 ? Config.getConfig().getResult().media.coin3 : Config.getConfig().getResult().media.coin1));
                    ((TextView) view1.findViewById(com.zalrorel.winkchat.store2.R.id.tv_remain_coins_num)).setText(getString(R.string.UserInfo_Balance, UserManager.getInstance().getUserInfo().coin));
                    // Taps within 500 ms of the last are ignored, so one confirmation starts a
                    // single unlock(1); the dialog is dismissed as soon as the request is started,
                    // not when it completes.
                    view1.findViewById(com.zalrorel.winkchat.store2.R.id.tvUnlockOk).setOnClickListener(new NoDoubleClickListener(500) {
                        @Override
                        public void onNoDoubleClick(View v) {
                            unlock(1);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                });
            });
        } else {
            blurringView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * type 0 is the VIP path and any other value the coin path. Login is checked again here,
     * because the VIP button's listener calls in without checking.
     */
    final void unlock(int type) {
        if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) {
            return;
        }
        if (type == 0) {
            if (UserManager.getInstance().getUserInfo().vip) {
                // false marks a non-coin unlock, while startUnlock passes true; the last argument
                // is 2 in scene 27 and 1 otherwise.
                PostRequest.getPostRequest().unlock(media.id, false, scene == 27 ? 2 : 1)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>((BaseActivity) getContext()) {
                    @Override
                    public void onSuccess(Boolean data) {
                        // A false result leaves the overlay, media.locked and the chance counter
                        // as they were.
                        if (data) {
                            // Spends one local VIP chance without going below zero: chance1 2
                            // becomes 1, and 0 stays 0.
                            if (UserManager.getInstance().getUserInfo().vip && UserManager.getInstance().getUserInfo().chance1 > 0) {
                                UserManager.getInstance().getUserInfo().chance1 = UserManager.getInstance().getUserInfo().chance1 - 1;
                            }
                            media.locked = false;
                            blurringView.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                            // Posts "refresh-" followed by the id on RxBus2; id 42 gives
                            // "refresh-42".
                            RxBus2.getInstance().post("refresh-" + media.id);
                            UmengDiyEventUtilKt.actionEvent(MediaPhotoFragment.this.getContext(), "btn_unlock_phto", new UmengEventBean("解锁方式", "VIP权限解锁"));
                        }
                    }
                });
            } else {
                // Non-VIP users get the VIP dialog with argument 26; nothing is shown if the host
                // activity is not a BaseActivity.
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    VIPDialog.show((BaseActivity) activity, 26);
                }
            }
        } else {
            // coin is held as a string and must parse as an int, or parseInt throws
            // NumberFormatException.
            int myCoins = Integer.parseInt(UserManager.getInstance().getUserInfo().coin);
            // The price starts as coin1, which scene 25 keeps, and scene 27 switches it to coin3.
            // Example: balance 30 with coin3 50 in scene 27 opens the pay dialog; balance 50
            // passes, since only a smaller balance is refused.
            int payCoins = Config.getConfig().getResult().media.coin1;
            if (scene == 25) {
                payCoins = Config.getConfig().getResult().media.coin1;
            } else if (scene == 27) {
                payCoins = Config.getConfig().getResult().media.coin3;
            }
            if (myCoins < payCoins) {
                DialogUtilKtKt.showBottomPayDialog(ViewExtendAttrKt.getBaseActivity(getContext()), 26);
            } else {
                startUnlock(scene);
            }
        }
    }

    /**
     * true marks a coin unlock; the local coin balance is not changed here.
     */
    private void startUnlock(int scene) {
        PostRequest.getPostRequest().unlock(media.id, true, scene == 27 ? 2 : 1)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>((BaseActivity) getContext()) {
            @Override
            public void onSuccess(Boolean data) {
                if (data) {
                    media.locked = false;
                    blurringView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                    RxBus2.getInstance().post("refresh-" + media.id);
                    UmengDiyEventUtilKt.actionEvent(MediaPhotoFragment.this.getContext(), "btn_unlock_phto", new UmengEventBean("解锁方式", "金币解锁"));
                }
            }
        });
    }
}
