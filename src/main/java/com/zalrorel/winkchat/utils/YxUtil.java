package com.zalrorel.winkchat.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.allGG.AllGgManager;
import com.zalrorel.winkchat.allGG.GgAnimBean;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.ChangeRingEvent;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.chatRoom.inviteUp.InviteUpBusBean;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.event.OnlineState;
import com.zalrorel.winkchat.event.OnlineStateCode;
import com.zalrorel.winkchat.event.OnlineStateEventConfig;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.AttentBean;
import com.zalrorel.winkchat.model.beans.AwardMsg;
import com.zalrorel.winkchat.model.beans.BooleanCall;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.DiamondsBean;
import com.zalrorel.winkchat.model.beans.FansAndFollowNumBean;
import com.zalrorel.winkchat.model.beans.GameEvent;
import com.zalrorel.winkchat.model.beans.InputDevice;
import com.zalrorel.winkchat.model.beans.PushUserBean;
import com.zalrorel.winkchat.model.beans.SocketEffectChangedEvent;
import com.zalrorel.winkchat.model.beans.SocketEvent;
import com.zalrorel.winkchat.model.beans.TaskRedBean;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.VIPExpBean;
import com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse;
import com.zalrorel.winkchat.model.beans.cp.CPSocketEvent;
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean;
import com.zalrorel.winkchat.model.beans.notification.ApplyNotificationBean;
import com.zalrorel.winkchat.model.extension.CustomAttachParser;
import com.zalrorel.winkchat.model.extension.MutualLikedAttachment;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.module.chat.log.MatchLog;
import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;
import com.zalrorel.winkchat.utils.extend.ListExtendFunKt;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.WinkchatMessageFilter;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.follow.FollowUtil;
import com.zalrorel.winkchat.view.fragment.MessageFragment2;
import com.zalrorel.winkchat.view.iwidget.barrage.IBarrageWidget;
import com.zalrorel.winkchat.view.toast.IToast;
import com.zalrorel.winkchat.view.user.MyWalletActivity;
import com.zalrorel.winkchat.view.user.TaskCenterActivity;
import com.zalrorel.winkchat.view.user.VIPActivity;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.event.model.NimOnlineStateEvent;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

public class YxUtil {

    private static YxUtil mYxUtil;
    public boolean isOnline = false;
    public boolean isPush = false;
    public boolean isNimCacheChange = false;
    public String dumpChatRoomId = null;
    private BaseActivity curActivity;
    private boolean isToBackground = false;
    private int updateNum = 0;
    public int callResultRoomId = 0;
    public boolean isSendDeviceInfo = true;
    private IBarrageWidget iBarrageWidget;

    public IBarrageWidget getIBarrageWidget() {
        return iBarrageWidget;
    }

    public void setIBarrageWidget(IBarrageWidget iBarrageWidget) {
        this.iBarrageWidget = iBarrageWidget;
    }

    private YxUtil() {

    }

    public List<ApplyNotificationBean> getApplyNotificationBeanList() {
        return applyNotificationBeanList;
    }

    public boolean isInAudiencr() {
        return AppManager.getAppManager().findActivity(AudioRoomActivity.class) != null;
    }

    public void setApplyNotificationBeanList(List<ApplyNotificationBean> applyNotificationBeanList) {
        this.applyNotificationBeanList = applyNotificationBeanList;
    }

    public void addBarrage(ApplyNotificationBean bean) {
        if (applyNotificationBeanList != null) {
            for (int i = 0; i < applyNotificationBeanList.size(); i++) {
                String id = applyNotificationBeanList.get(i).getUser().getId();
                if (bean.getUser().getId().equals(id)) {
                    return;
                }
            }
            applyNotificationBeanList.add(bean);
        }
    }

    public void clearBarrageList() {
        if (applyNotificationBeanList != null && applyNotificationBeanList.size() > 0) {
            applyNotificationBeanList.clear();
        }
    }

    public void removeBarrage(String id) {
        if (applyNotificationBeanList == null) return;
        for (int i = 0; i < applyNotificationBeanList.size(); i++) {
            if (id != null && id.contains(applyNotificationBeanList.get(i).getUser().getId())) {
                applyNotificationBeanList.remove(i);
                break;
            }
        }
    }

    public boolean isHaveBarrage(String id) {
        if (applyNotificationBeanList == null) return false;
        for (int i = 0; i < applyNotificationBeanList.size(); i++) {
            if (id != null && id.contains(applyNotificationBeanList.get(i).getUser().getId())) {
                return true;
            }
        }
        return false;
    }

    public static YxUtil getInstance() {
        if (mYxUtil == null)
            mYxUtil = new YxUtil();
        return mYxUtil;
    }

    public AbortableFuture<LoginInfo> logIn(LoginInfo loginInfo) {
        return NIMClient.getService(AuthService.class).login(loginInfo);
    }

    Map<String, Boolean> onlineMap = new HashMap<>();

    public boolean getNimAccount(String account) {
        if (onlineMap.containsKey(account)) {
            return onlineMap.get(account);
        }
        return false;
    }

    public void addOnlineEventObserver(ArrayList<String> publisher) {
        EventSubscribeRequest request = new EventSubscribeRequest();
        request.setEventType(1); // 设置为订阅在线事件
        request.setExpiry(60 * 60 * 24 * 30); // 设置过期时间
        request.setSyncCurrentValue(true); // 请求当前在线状态
        request.setPublishers(publisher); // 添加被订阅事件发布的帐号
        NIMClient.getService(EventSubscribeService.class).subscribeEvent(request).setCallback(new RequestCallbackWrapper<List<String>>() {
            @Override
            public void onResult(int i, List<String> strings, Throwable throwable) {

            }
        });
    }

    Observer<List<Event>> onlineObserver = new Observer<List<Event>>() {
        @Override
        public void onEvent(List<Event> list) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Event event = list.get(i);
                    if (NimOnlineStateEvent.isOnlineStateEvent(event)) {
                        OnlineState onlineState1 = OnlineStateEventConfig.parseConfig(event.getConfigByClient(1), 1);
                        OnlineState onlineState;
                        if (onlineState1 == null) {
                            onlineState = OnlineStateEventConfig.parseConfig(event.getConfigByClient(2), 2);
                        } else {
                            onlineState = onlineState1;
                        }
                        if (onlineState != null) {
                            onlineMap.put(event.getPublisherAccount(), onlineState.getOnlineState().equals(OnlineStateCode.Online));
                        }
                    }
                }
                if (curActivity != null) {
                    curActivity.onlineEventChanged(list);
                }
            }
        }
    };

    private final static long EVENT_EXPIRY = 60 * 60 * 24 * 7;//7天

    private static boolean reLogining = false;

    private void nimReLigin() {
        handler.removeMessages(1);
        if (reLogining) {
            return;
        }
        reLogining = true;
        String account = UserManager.getInstance().getUserId();
        String token = C.NIM_TOKEN;
        LoginInfo info = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        reLogining = false;
                        MatchLog.e("login", "onSuccess");
                    }

                    @Override
                    public void onFailed(int code) {
                        reLogining = false;
                        DialogUtilKtKt.dismissLoading();
                        MatchLog.e("login", "onFailed: " + code);
                        handler.sendEmptyMessageDelayed(1, 10000);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.e("login", Log.getStackTraceString(exception));
                        reLogining = false;
                        handler.sendEmptyMessageDelayed(1, 10000);
                        DialogUtilKtKt.dismissLoading();
                    }
                };
        getInstance().logIn(info).setCallback(callback); // 登录
    }

    private Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            MatchLog.d("userStatus", "currentStatusCode:" + status.getValue() + ";userStatusCode:" +
                    NIMClient.getStatus().getValue() + ";" + status.wontAutoLogin() + ";" + status.wontAutoLoginForever());
            if (status.equals(StatusCode.LOGINED)) {
                // 获取自己的最近联系人和自己的好友列表，以便订阅他们的在线事件
                ArrayList<String> publisher = new ArrayList<>();
                List<RecentContact> recentContactList = NIMClient.getService(MsgService.class).queryRecentContactsBlock(); // 获取最近联系人列表，以订阅其在线状态
                if (recentContactList != null && recentContactList.size() > 0) {
                    for (int i = 0; i < recentContactList.size(); i++) {
                        if (recentContactList.get(i) != null) {
                            publisher.add(recentContactList.get(i).getContactId());
                        }
                    }
                }
                List<String> friendList = NIMClient.getService(FriendService.class).getFriendAccounts(); // 获取好友列表
                if (friendList != null && friendList.size() > 0) {
                    publisher.addAll(friendList);
                }
                addOnlineEventObserver(publisher);
                // 监听在线状态的变化
                NIMClient.getService(EventSubscribeServiceObserver.class).observeEventChanged(onlineObserver, true);
            } else if (StatusCode.KICKOUT == status) {
                if (SampleApplicationLike.get() != null) {
                    IToast.showCenter(SampleApplicationLike.getApp(), SampleApplicationLike.getApp().getString(R.string.Chat_KickoutByOthers), Toast.LENGTH_LONG);
                }
                UserManager.getInstance().exit();
            }
        }
    };

    /**
     * 构建在线状态事件
     *
     * @param networkType 网络的类型
     * @param state       当前的状态
     * @param selfSync    事件是否同步到自己
     * @param wakeUp      是否仅广播给在线用户
     * @param Expiry      发布的过期时间
     */
    public static Event buildOnlineStateEvent(int networkType, int state, boolean selfSync, boolean wakeUp, long Expiry) {
        Event event = new Event(NimOnlineStateEvent.EVENT_TYPE, 10001, Expiry);
        event.setSyncSelfEnable(selfSync); // 事件同步到自己可以接收
        event.setBroadcastOnlineOnly(wakeUp);
        String config = OnlineStateEventConfig.buildConfig(networkType, state);
        event.setConfig(config);
        return event;
    }

    public void loginSuccess() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);
    }

    public void logOut() {
        Event offlineEvent = buildOnlineStateEvent(NetworkUtil.getNetworkTypeForLink(SampleApplicationLike.getApp().getApplicationContext()), OnlineStateCode.Offline.getValue(), true, false, EVENT_EXPIRY);
        NIMClient.getService(EventSubscribeService.class).publishEvent(offlineEvent); // 发布离线事件
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, false);
        NIMClient.getService(AuthService.class).logout();
    }

    public InputDevice getInputDevice() {
        AppUtilKt.getVersionCode(SampleApplicationLike.getApp());
        InputDevice device = new InputDevice();
        try {
            device.setPlatform("android" + Build.VERSION.RELEASE);
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            device.setLang_code(LanguageManager.getAppLocale().toString());
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            device.setModel(android.os.Build.MODEL);
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            device.setApp_version(AppUtilKt.getVersionName());
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            device.setSystem_version(Build.VERSION.SDK_INT + "");
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            device.setChannel(UpdateUtil.getChannel());
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            if (SampleApplicationLike.getApp() != null) {
                String android_id =
                        MD5.getStringMD5(
                                Settings.System.getString(SampleApplicationLike.getApp().getContentResolver(),
                                        Settings.Secure.ANDROID_ID));
                if (!TextUtils.isEmpty(android_id))
                    device.setUdid(android_id);
                else {
                    if (AppUtil.INSTANCE.getOaid().isEmpty()) {
                        device.setUdid(UdidUtil.getUdid(SampleApplicationLike.getApp()));
                    } else {
                        device.setUdid(AppUtil.INSTANCE.getOaid());
                    }
                }
            }
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            device.setTheme("light");
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            device.setDevice_token("");
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        return device;
    }

    /**
     * 隐藏导航栏
     */
    public void hideBottomUIMenu(Activity activity) {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mUpdateStatus(1);
                    break;
                case 1: // 延迟网易登录
                    nimReLigin();
                    break;
            }
        }
    };

    public void startUpdateStatus() {
        if (!isToBackground) {
            if (curActivity != null) {
                curActivity.clearOffLine();
            }
            startUpdateStatus(30);
        }
    }

    public void startUpdateStatus(int nextOnlineTime) {
        handler.removeCallbacksAndMessages(null);
        if (C.isTcpSocket) {
            return;
        }
        handler.sendEmptyMessageDelayed(0, nextOnlineTime * 1000);
    }

    public void changeToBackground(boolean isBack) {
        this.isToBackground = isBack;
        int networkType = NetworkUtil.getNetworkTypeForLink(SampleApplicationLike.getApp().getApplicationContext());
        //如果在后台，离线，在前台，上线
        if (this.isToBackground) {
            clearUpdateStatus();
            mUpdateStatus(0);
            Event event = buildOnlineStateEvent(networkType, OnlineStateCode.Offline.getValue(), true, false, EVENT_EXPIRY);
            NIMClient.getService(EventSubscribeService.class).publishEvent(event);
        } else {
            mUpdateStatus(1);
            Event event = buildOnlineStateEvent(networkType, OnlineStateCode.Online.getValue(), true, false, EVENT_EXPIRY);
            NIMClient.getService(EventSubscribeService.class).publishEvent(event);
        }
    }

    private void mUpdateStatus(int onlineStateCode) {
        // 使用 TCP socket 时不走 HTTP 上报
        if (C.isTcpSocket) {
            return;
        }
        String extannual = "";
        if (isSendDeviceInfo && PermissionsUtil.INSTANCE.isHavePermission(SampleApplicationLike.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            InputDevice device = getInputDevice();
            extannual = JSON.toJSONString(device);
            isSendDeviceInfo = false;
        }
        Call<BooleanCall> call = PostRequest.getPostRequest().updateStatus(onlineStateCode,
                LocationUtil.getInstance().getLatitude(), LocationUtil.getInstance().getLongitude(), extannual);
        call.enqueue(updateStateCallbackListener);
        updateNum++;
    }

    private int errNUM = 0;

    public void clearUpdateStatus() {
        handler.removeCallbacksAndMessages(null);
    }

    retrofit2.Callback<BooleanCall> updateStateCallbackListener = new retrofit2.Callback<BooleanCall>() {
        @Override
        public void onResponse(Call<BooleanCall> call, Response<BooleanCall> response) {
            errNUM = 0;
            if (response.body() != null && response.body().isResult()) {
                if (!isOnline) {
                    if (curActivity != null) {
                        curActivity.clearOffLine();
                    }
                    isOnline = true;
                } else {
                    isOnline = false;
                }
            } else {
                isOnline = true;
                if (curActivity != null) {
                    curActivity.clearOffLine();
                }
            }
        }

        @Override
        public void onFailure(Call<BooleanCall> call, Throwable t) {
            LogUtil.e(TAG, "onFailure: " + t.getMessage());
            errNUM += 1;
            isOnline = false;
            if (errNUM >= 1 && errNUM < 5) {
                startUpdateStatus(3);
            } else if (errNUM >= 5) {
                clearUpdateStatus();
                if (curActivity != null) {
                    curActivity.showOffLine(ocl);
                }
            }
        }
    };

    private final String TAG = "updateStatus-OkHttp";
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startUpdateStatus();
        }
    };

    public void setCurActivity(BaseActivity curActivity) {
        this.curActivity = curActivity;
        startUpdateStatus();
    }

    public void clearCurActivity() {
        this.curActivity = null;
    }

    /**
     * The send button can be used only while the input holds text.
     */
    public void refreshInputStatus(EditText input, TextView sendBtn) {
        sendBtn.setEnabled(input.getText().length() > 0);
    }

    public void showOrHideView(View view, boolean isShow) {
        if (view == null) {
            return;
        }
        if (isShow) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        view.requestLayout();
    }

    private Dialog dialog;

    private int sysFriensMsgUnreadCount = 0;//消息
    private int sysMsgUnreadCount = 0;//系统消息

    private Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // 处理新收到的消息
            MessageFragment2.setHave_new_msg(true);
            if (sysFriensMsgUnreadCount != NIMClient.getService(MsgService.class).getTotalUnreadCount()) {
                if (sysFriensMsgUnreadCount < NIMClient.getService(MsgService.class).getTotalUnreadCount()) {
                    MP3Player.getInstance().playMessageAudio();
                }
                sysFriensMsgUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                LogUtil.e("YxUtil", "收到新消息");
                updateMsgShowNum();
            }
            if (curActivity != null) {
                try {
                    if (messages != null && messages.size() > 0) {
                        for (IMMessage message : new ArrayList<>(messages)) {
                            if (message != null && (message.getMsgType().getValue() == MsgTypeEnum.custom.getValue())
                                    && message.getAttachment() instanceof MutualLikedAttachment) {
                                if (((MutualLikedAttachment) message.getAttachment()).getPopup() && !UserManager.getInstance().isMe(message.getFromAccount())) {

                                } else if (UserManager.getInstance().isMe(message.getFromAccount())) {
                                    NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                                    messages.remove(message);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if (messages != null) {
                    curActivity.incomingMessage(messages);
                }
            }
        }
    };

    private Observer<Integer> sysMsgUnreadCountChangedObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer unreadCount) {
            sysFriensMsgUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            sysFriensMsgUnreadCount += unreadCount;
            LogUtil.e(TAG, "observeUnreadCountChange-count:" + unreadCount);
            updateMsgShowNum();
        }
    };

    private void updateMsgShowNum() {
        if (curActivity != null) {
            curActivity.updateMsgShowNum(sysFriensMsgUnreadCount);
            if (!(curActivity instanceof MainHomeActivity)) {
                MainHomeActivity mainActivity = AppManager.getAppManager().getActivity(MainHomeActivity.class);
                if (mainActivity != null) {
                    mainActivity.updateMsgShowNum(sysFriensMsgUnreadCount);
                }
            }
        }
    }

    public void refreshMsgNum() {
        try {
            sysFriensMsgUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        } catch (Exception e) {

        }
        updateMsgShowNum();
    }

    /**
     * 处理 socket 推送的事件
     */
    public void socketNotification(int event, String message) {
        LogUtil.e("socketNotification", "event:" + event + ";" + message);
        if (event == -302) {
            RxBus2.getInstance().post(new Gson().fromJson(message, GameEvent.class));
        } else if (event == -303) {
            AwardMsg data = new Gson().fromJson(message, AwardMsg.class);
            RxBus2.getInstance().post(data);
        } else if (event == -304) {
            AttentBean data = new Gson().fromJson(message, AttentBean.class);
            RxBus2.getInstance().post(data);
        } else if (event == -305) {
            FansAndFollowNumBean data = new Gson().fromJson(message, FansAndFollowNumBean.class);
            if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && UserManager.getInstance().getUserInfo() != null) {
                UserManager.getInstance().getUserInfo().fans_num = data.getTotal_fans_cnt();
            }
            RxBus2.getInstance().post(JSONObject.parseObject(message, FansAndFollowNumBean.class));
        } else if (event == -309) {
            TaskCenterActivity centerActivity = (TaskCenterActivity) AppManager.getAppManager().findActivity(TaskCenterActivity.class);
            if (centerActivity != null) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(message);
                    int old_lvl = jsonObject.optInt("old_lvl", 0);
                    int new_lvl = jsonObject.optInt("new_lvl", 0);
                    int add_exp = jsonObject.optInt("add_exp", 0);
                    int curr_lvl_exp = jsonObject.optInt("curr_lvl_exp", 0);
                    int lvl_up_need_exp = jsonObject.optInt("lvl_up_need_exp", 0);
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        userInfo.curr_lvl_exp = curr_lvl_exp;
                        userInfo.lvl_up_need_exp = lvl_up_need_exp;
                    }
                    HandlerPool.INSTANCE.post("default", () -> {
                        centerActivity.upExp(old_lvl, new_lvl, add_exp, curr_lvl_exp, lvl_up_need_exp);
                        return null;
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(message);
                int type = jsonObject.optInt("type");
                switch (type) {
                    case 1:
                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        if (userInfo != null) {
                            userInfo.coinlv = jsonObject.optInt("lv");
                            RxBus2.getInstance().post(userInfo);
                        }
                        break;
                    case 2:
                        UserInfo userInfo2 = UserManager.getInstance().getUserInfo();
                        if (userInfo2 != null) {
                            userInfo2.charmlv = jsonObject.optInt("lv");
                            RxBus2.getInstance().post(userInfo2);
                        }
                        break;
                }
            } catch (Exception e) {
                AnyExtendFunKt.upload(e);
            }
        } else if (event == -310) {
            TaskRedBean mTaskRedBean = JSONObject.parseObject(message, TaskRedBean.class);
            if (mTaskRedBean != null) {
                SPUtilKtKt.writeSPs(SPFileName.RED, new Pair<>("newbie", mTaskRedBean.newbie), new Pair<>("daily", mTaskRedBean.daily),
                        new Pair<>("advance", mTaskRedBean.advance));
                RxBus2.getInstance().post(mTaskRedBean);
            }
        } else if (event == -311) {
            TaskCenterActivity taskCenterActivity = (TaskCenterActivity) AppManager.getAppManager().findActivity(TaskCenterActivity.class);
            if (taskCenterActivity != null && !taskCenterActivity.isFinishing()) {
                HandlerPool.INSTANCE.post("default", () -> {
                    DialogUtilKtKt.showUnlockEverydayTasksDialog(taskCenterActivity);
                    return null;
                });
            }
        } else if (event == -313) {
            VIPExpBean mVIPExpBean = JSONObject.parseObject(message, VIPExpBean.class);
            if (mVIPExpBean != null) {
                mVIPExpBean.asyncSaveData2Native();
                RxBus2.getInstance().post(mVIPExpBean);
            }
        } else if (event == -314) {
            String videoUrl = null;
            if (!TextUtils.isEmpty(message) && JSON.parseObject(message) != null) {
                if (JSON.parseObject(message).get("effect_ids") != null) {
                    SocketEffectChangedEvent e = new Gson().fromJson(message, SocketEffectChangedEvent.class);
                    if (e != null) {
                        int[] ids = e.effect_ids;
                        UserManager.getInstance().getUserInfo().effect = ids;
                        if (ids.length > 0) {
                            if (Config.getConfig().getResult().getItemMap() != null) {
                                final MallGoodsConfigBean mallGoodsConfigBean = Config.getConfig().getResult().getItemMap().get(ids[0]);
                                if (mallGoodsConfigBean != null) {
                                    if (mallGoodsConfigBean.getType() == 2 && mallGoodsConfigBean.getVideo() != null) {
                                        videoUrl = mallGoodsConfigBean.getVideo().url;
                                    }
                                }
                            }
                        }
                        RxBus2.getInstance().post(new GoodsDressUpUse(videoUrl, UserManager.getInstance().getUserId(), videoUrl == null ? 0 : 1));
                    }
                }
            }
        } else if (event == -315) {
            try {
                String tip = JSON.parseObject(message).getString("tip");
                Activity activity = AppManager.getAppManager().currentActivity();
                if (activity != null && activity instanceof BaseActivity) {
                    HandlerPool.INSTANCE.post("default", () -> {
                        ((BaseActivity) activity).showCustomToast(tip, -1);
                        return null;
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event == -317) {
            GgAnimBean ggMessage = new Gson().fromJson(message, GgAnimBean.class);
            AllGgManager.INSTANCE.add(ggMessage);
        } else if (-318 == event) {
            InviteUpBusBean bean = new Gson().fromJson(message, InviteUpBusBean.class);
            RxBus2.getInstance().post(bean);
        } else if (event == -322) {
            YxUtilExKt.socketNotification(event, message);
        } else if (event == -323) {
            if (!TextUtils.isEmpty(message)) {
                CPSocketEvent socketEvent = new Gson().fromJson(message, CPSocketEvent.class);
                if (null != socketEvent && socketEvent.getAction() == 3) {
                    // 铃声就地消化
                    RxBus2.getInstance().post(new ChangeRingEvent());
                }
                RxBus2.getInstance().post(socketEvent);
                // 处理登陆信息
                if (null != UserManager.getInstance().getUserInfo() && null != socketEvent) {
                    UserManager.getInstance().getUserInfo().setCpState(socketEvent.getAction());
                    UserManager.getInstance().getUserInfo().mate_id = socketEvent.getPeer_id();
                }
            }
        } else if (event == -324) {
            try {
                final org.json.JSONObject jsonObject = new org.json.JSONObject(message);
                if (jsonObject.has("static")) {
                    ThreadPool.INSTANCE.submitToCacheThreadPool(() -> {
                        ConfigUtilKt.initStaticConfig(true);
                        PostRequest.getPostRequest().getConfig(0).enqueue(new retrofit2.Callback<Config>() {
                            @Override
                            public void onResponse(Call<Config> call, Response<Config> response) {
                                try {
                                    Config.saveConfig(response.body().getResult());
                                    ConfigUtilKt.LoadChatGiftJson();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<Config> call, Throwable t) {

                            }
                        });
                    });
                } else if (jsonObject.optBoolean("static")) {
                    ThreadPool.INSTANCE.submitToCacheThreadPool(() -> {
                        ConfigUtilKt.initStaticConfig(true);
                    });
                } else {
                    PostRequest.getPostRequest().getConfig(0).enqueue(new retrofit2.Callback<Config>() {
                        @Override
                        public void onResponse(Call<Config> call, Response<Config> response) {
                            try {
                                Config.saveConfig(response.body().getResult());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<Config> call, Throwable t) {

                        }
                    });
                }
            } catch (Exception e) {
                AnyExtendFunKt.upload(e);
            }
        } else if (event == -325) { //钻石变化
            DiamondsBean db = new Gson().fromJson(message, DiamondsBean.class);
            RxBus2.getInstance().post(db);
        } else {
            JSONObject msg = !TextUtils.isEmpty(message) ? JSON.parseObject(message) : null;
            RxBus2.getInstance().post(new SocketEvent(event, msg));
        }
    }

    public boolean isConfigUpdate = false;
    Observer<CustomNotification> customMessageObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            if (customNotification != null) {
                String content = customNotification.getContent();
                LogUtil.e("lllttt", "YxUtil.onEvent 702 : " + customNotification.toString() + "  " + content);
                if (content != null && content.contains("\"follow.got\"")) {
                    final PushUserBean pushUserBean = JSONObject.parseObject(content, PushUserBean.class);
                    if (pushUserBean == null || (pushUserBean != null && pushUserBean.user == null)) {
                        return;
                    }
                    if (FollowUtil.INSTANCE.isFollow(pushUserBean.user.follow_state)) {
                        return;
                    }
                    if (NIMClient.getService(FriendService.class).isInBlackList(pushUserBean.user.getId()))
                        return;
                    List<PushUserBean> beans = CacheManager.INSTANCE.getArray("follows", PushUserBean.class);
                    if (beans != null && beans.contains(pushUserBean)) return;
                    if (beans == null) {
                        beans = new ArrayList<>(1);
                    }
                    List<PushUserBean> finalBeans = beans;
                    ListExtendFunKt.addNotRepeat(finalBeans, pushUserBean);
                    CacheManager.INSTANCE.put("follows", beans);
                    HandlerPool.INSTANCE.post("default", () -> {
                        Activity activity = AppManager.getAppManager().findActivity(MainHomeActivity.class);
                        if (activity instanceof MainHomeActivity) {
                            Fragment fragment = ((MainHomeActivity) activity).getSupportFragmentManager().findFragmentByTag(MessageFragment2.class.getName());
                            if (fragment != null && fragment instanceof MessageFragment2) {
                                ((MessageFragment2) fragment).requestFollow(pushUserBean);
                            }
                        }
                        return null;
                    });
                    return;
                } else if (content != null && content.contains("\"config.updated\"")) {
                    try {
                        ConfigUtilKt.javaGetConfigFromNet(ViewExtendAttrKt.getBaseActivity(AppManager.getAppManager().currentActivity()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (content != null && content.contains("\"app.hotfix\"")) {
                    HandlerPool.INSTANCE.postDelayed(2000, () -> {
                        try {
                            HotFixUtil.HotFixBean hotFixBean = JSONObject.parseObject(content, HotFixUtil.HotFixBean.class);
                            HotFixUtil.checkAndFix(SampleApplicationLike.getApp(), hotFixBean);
                        } catch (Exception e) {
                            AnyExtendFunKt.upload(e);
                        }
                        return null;
                    }, "default");
                }
                if (curActivity != null) {
                    curActivity.showCustomNotification(customNotification);
                    if (content != null && content.contains("page.reload")) {
                        if (!(curActivity instanceof MyWalletActivity)) {
                            isConfigUpdate = true;
                        }
                    }
                } else {
                    if (content != null && content.contains("page.reload")) {
                        isConfigUpdate = true;
                    }
                }
            }
        }
    };

    public void initNIMClientNotification() {
        //注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NIMClient.getService(SystemMessageObserver.class).observeUnreadCountChange(sysMsgUnreadCountChangedObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customMessageObserver, true);
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new WinkchatMessageFilter());
    }



    public void addFriend(Context context, String phone) {
        addFriend(context, phone, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object param) {
                Toast.makeText(context, context.getResources().getText(R.string.Message_SendSuccess), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(int code) {
                if (code == 403) {
                    if (!(context instanceof Activity)) {
                        // 必须使用 Activity 风格的 Context
                        return;
                    }
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    dialog = DialogUtil.createIosDialog((Activity) context, context.getResources()
                            .getString(R.string.EditProfile_AvatarErrorTitle), context.getResources()
                            .getString(R.string.Vip_AddFriendLimit), context.getResources().getString(R.string.Common_Cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, context.getResources().getString(R.string.IM_ChargeForVIP), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent mIntent = new Intent(context, VIPActivity.class);
                            context.startActivity(mIntent);
                        }
                    }, true, true, R.color.main_color, R.color.main_color);

                    dialog.show();
                }

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }


    public void addFriend(Context context, String phone, RequestCallback callback) {
        if (UserManager.getInstance().getUserInfo().vip) {
            NIMClient.getService(FriendService.class).addFriend(new AddFriendData(phone, VerifyType.VERIFY_REQUEST, context.getResources().getString(R.string.Chat_RequestToAddYouFriend))).setCallback(callback);
        } else {
            List<String> strs = NIMClient.getService(FriendService.class).getFriendAccounts();
            if (strs != null && strs.size() >= 100) {
                dialog = DialogUtil.createIosDialog((Activity) context, context.getResources()
                        .getString(R.string.EditProfile_AvatarErrorTitle), context.getResources()
                        .getString(R.string.IM_NoVipAddFriendLimit), context.getResources().getString(R.string.Common_Cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                        dialog = null;
                    }
                }, context.getResources().getString(R.string.IM_ChargeForVIP), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                        dialog = null;
                        Intent mIntent = new Intent(context, VIPActivity.class);
                        mIntent.putExtra("mId", 96);
                        context.startActivity(mIntent);
                    }
                }, true, true, R.color.main_color, R.color.main_color);

                dialog.show();
            } else {
                NIMClient.getService(FriendService.class).addFriend(new AddFriendData(phone, VerifyType.VERIFY_REQUEST, context.getResources().getString(R.string.Chat_RequestToAddYouFriend))).setCallback(callback);
            }
        }
    }


    public void clearAllHistory() {
        //清除全部会话消息
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        if (recents == null) {
                            return;
                        }
                        ArrayList<String> sessionIds = new ArrayList<>();
                        for (RecentContact mRecentContact : recents) {
                            sessionIds.add(mRecentContact.getContactId());
                            NIMClient.getService(MsgService.class).deleteRecentContact(mRecentContact);
                        }
                        clearHistory(sessionIds);
                    }
                });
        //清除好友消息记录
        List<String> friends = NIMClient.getService(FriendService.class).getFriendAccounts();
        clearHistory(friends);
    }

    public void clearHistory(List<String> sessionIds) {
        if (sessionIds != null) {
            for (String sessionId : sessionIds) {
                if (sessionId != null) {
                    NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, SessionTypeEnum.P2P);
                }
            }
        }
    }

    public void checkIsBlackOfDialog(Activity mActivity, String sessionId, String title, String msg, Function0<Unit> func) {
        if (NIMClient.getService(FriendService.class).isInBlackList(sessionId)) {
            dialog = DialogUtil.createIosDialog(
                    mActivity, title, msg, mActivity.getString(R.string.Common_Cancel), null,
                    mActivity.getString(R.string.Common_Sure),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            PostRequest.cancelBlock(sessionId);
                            NIMClient.getService(FriendService.class).removeFromBlackList(sessionId).setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void param) {
                                    func.invoke();
                                }

                                @Override
                                public void onFailed(int code) {
                                }

                                @Override
                                public void onException(Throwable exception) {
                                }
                            });
                        }
                    },
                    true, true, R.color.main_color, R.color.main_color
            );
            if (dialog != null) {
                dialog.show();
            }
        } else {
            func.invoke();
        }

    }

    /**
     * 删除imMessage的指定本地标志(extensionKey)
     *
     * @param imMessage    IM消息
     * @param extensionKey key
     */
    public Map<String, Object> removeMsgLocalExtension(IMMessage imMessage, String extensionKey) {
        Map<String, Object> localExtension = imMessage.getLocalExtension();
        if (localExtension != null) {
            localExtension.remove(extensionKey);
            imMessage.setLocalExtension(localExtension);
            NIMClient.getService(MsgService.class).updateIMMessage(imMessage);
        }
        return localExtension;
    }

    /**
     * 增加imMessage的指定标志(extensionKey)
     *
     * @param imMessage    IM消息
     * @param extensionKey key
     */
    public Map<String, Object> addMsgLocalExtension(IMMessage imMessage, String extensionKey, Object localExtension) {
        Map<String, Object> localExtensions = imMessage.getLocalExtension();
        if (localExtensions == null) {
            localExtensions = new HashMap<>();
        }
        localExtensions.put(extensionKey, localExtension);
        imMessage.setLocalExtension(localExtensions);
        NIMClient.getService(MsgService.class).updateIMMessage(imMessage);
        return localExtensions;
    }

    private List<ApplyNotificationBean> applyNotificationBeanList = new ArrayList<>();

}
