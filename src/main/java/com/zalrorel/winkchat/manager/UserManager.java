/*
 * Keeps the app's single login session. A lazily created singleton tracks a three-value login
 * state, the current UserInfo and a set of state listeners. login() moves the state from UNLOGIN
 * to LOGINING and runs autoLogin. autoLogin posts the cached "http_token" to the login endpoint
 * and logs into the NIM client when signup succeeded; back on the main thread it calls
 * loginSuccess or loginError, or falls back to UNLOGIN. Most state changes end in
 * notifyLoginStateChange, which dismisses any login dialog and calls each listener on a
 * HandlerPool post. exit() and destroy() tear the session down, and login requests are held in a
 * CompositeDisposable filled by add() and cleared by clearNet().
 */
package com.zalrorel.winkchat.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.MatchEvent;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.socket.SocketManage;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.SPUtil;
import com.zalrorel.winkchat.utils.ThreadPool;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.YxManager;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.manager.MusicUploadManager;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.login.LoginDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * @Description 用户管理类
 */

public class UserManager implements INetObserver {


    /**
     * Starts as UNLOGIN; login() moves it to LOGINING and loginSuccess sets LOGINED, and isMe,
     * getUserId, getUserInfo and setUserInfo all check it before touching userInfo.
     */
    private LoginState loginState = LoginState.UNLOGIN;//登录状态
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object;
     * destroy(true) sets it back to null so the next getInstance builds a fresh manager.
     */
    private static volatile UserManager instance = null;


    /**
     * Copy-on-write so notifyLoginStateChange can iterate while a listener registers or
     * unregisters itself.
     */
    private List<LoginStateListener> loginStateListenerList = new CopyOnWriteArrayList<>();
    /**
     * Created lazily by add() and nulled by clearNet, so it holds only requests started since the
     * last clear.
     */
    private CompositeDisposable netList;
    /**
     * The dialog last shown through judgeLoginAndShowDialog; notifyLoginStateChange dismisses it
     * on the next state change.
     */
    private Dialog loginDialog;
    private UserInfo userInfo;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private UserManager() {
    }

    public void refreshUserInfo() {
        refreshUserInfo(null);
    }
    /**
     * Runs initStaticConfig on an io thread, then repeats the login call with the cached token to
     * fetch fresh user data and config; on the main thread it replaces userInfo, saves the config
     * and invokes listener if one was given. loginState is left unchanged, and this manager is
     * passed to NetResult as its INetObserver.
     */
    public void refreshUserInfo(Function0<Unit> listener) {
        Observable.<Unit>create(emitter -> {
            ConfigUtilKt.initStaticConfig();
            emitter.onNext(Unit.INSTANCE);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(aVoid -> PostRequest
                        .getPostRequest()
                        .login(getToken(), JSON.toJSONString(YxUtil.getInstance().getInputDevice()))
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<LoginData>(UserManager.this) {
                    @Override
                    public void onSuccess(LoginData data) {
                        // Replaces userInfo whatever the login state, unlike setUserInfo.
                        userInfo = data.user;
                        Config.saveConfig(data.config);
                        if (listener != null) listener.invoke();
                    }
                });
    }

    /**
     * 初始化用户信息
     *
     * @param data
     */
    private void initUserData(LoginData data) {
        //未读点赞数
        Map<String, Integer> olds = (Map<String, Integer>) CacheManager.INSTANCE.get("unread_likes",
                TypeToken.getParameterized(Map.class, String.class, Integer.class).getType());
        // Keeps the cached "old" count and replaces "new" with the server's unread_likers; e.g.
        // cached {old:3,new:5} with unread_likers 7 becomes {old:3,new:7}, and with no cache old
        // starts at 0.
        int old = olds != null ? olds.get("old") : 0;
        Map<String, Integer> unReads = new HashMap<>();
        unReads.put("old", old);
        unReads.put("new", data.unread_likers);
        CacheManager.INSTANCE.put("unread_likes", unReads);
    }

    /**
     * 是否自己
     *
     * @param uid
     * @return
     */
    public boolean isMe(String uid) {
        // Returns false unless logged in or when uid is empty, so an empty id never matches.
        if (loginState != LoginState.LOGINED || TextUtils.isEmpty(uid)) return false;
        return userInfo.id.equals(uid);
    }

    public String getUserId() {
        if (loginState != LoginState.LOGINED) return null;
        return userInfo.id;
    }



    public interface LoginStateListener {
        void onLoginStateChange(LoginState loginState);
    }

    /**
     * 注册
     * 登录状态监听
     *
     * @param obj
     */
    public void registerListener(LoginStateListener obj) {
        // Duplicate registrations are ignored, so each listener is called once per notification.
        if (loginStateListenerList.contains(obj)) return;
        this.loginStateListenerList.add(obj);
    }

    public void unregisterListener(LoginStateListener obj) {
        this.loginStateListenerList.remove(obj);
    }

    public boolean hasUser() {
        // A cached token counts as having a user even before login() completes; loginError and
        // exit remove it.
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        return CacheManager.INSTANCE.get("http_token");
    }

    public LoginState getLoginState() {
        return loginState;
    }

    public boolean isLogin() {
        if (loginState == null) return false;
        return loginState == LoginState.LOGINED;
    }

    public void notifyLoginStateChange() {
        // Listeners receive loginState as it reads when the posted task runs, not when this method
        // was called.
        HandlerPool.INSTANCE.post("notify", () -> {
            if (loginDialog != null && loginDialog.isShowing()) {
                // Errors from dismissing are swallowed and the reference is dropped anyway.
                try {
                    loginDialog.dismiss();
                } catch (Throwable e) {
                }
                loginDialog = null;
            }
            if (loginStateListenerList == null || loginStateListenerList.isEmpty()) return;
            for (LoginStateListener loginStateListener : loginStateListenerList) {
                loginStateListener.onLoginStateChange(loginState);
            }
        });
    }

    private Dialog showLoginProgressDialog(Activity activity) {
        // Returns null for a finishing or destroyed activity; otherwise the loading dialog is
        // stored so the next state change dismisses it.
        if (activity.isDestroyed() || activity.isFinishing()) return null;
        loginDialog = DialogUtilKtKt.showLoading(activity, activity.getString(R.string.Login_loadingPleaseWait), true);
        return loginDialog;
    }

    private Dialog showGotoLoginDialog(Activity activity) {
        if (activity.isDestroyed() || activity.isFinishing()) return null;
        // Resets this manager without releasing the singleton, and clears album and upload state,
        // before showing a dialog whose OK button opens the login page.
        UserManager.getInstance().destroy(false);
        AlbumManager.getInstance().destroy();
        UploadVideoManager.getInstance().clearAll();
        LoginDialog loginDialog = new LoginDialog(activity);
        loginDialog.setOkClick(v -> jumpLogin(activity));
        this.loginDialog = loginDialog;
        this.loginDialog.show();
        return this.loginDialog;
    }

    /**
     * 判断登录并且显示对话框
     *
     * @return
     */
    public Pair<LoginState, Dialog> judgeLoginAndShowDialog(Activity activity) {
        // Shows a loading dialog while LOGINING, a go-to-login dialog when UNLOGIN and nothing
        // when LOGINED; the returned dialog may be null.
        Dialog dialog = null;
        if (loginState == LoginState.LOGINING) dialog = showLoginProgressDialog(activity);
        if (loginState == LoginState.UNLOGIN) dialog = showGotoLoginDialog(activity);
        return new Pair<>(loginState, dialog);
    }

    public void jumpLogin(Activity activity) {
        if (activity == null) return;
        LoginActivity.Companion.startLoginPage(activity);
    }

    public synchronized void login() {
        // Ignored unless UNLOGIN, so repeated calls while a login is in progress start only one
        // request.
        if (loginState != LoginState.UNLOGIN) return;
        loginState = LoginState.LOGINING;
        notifyLoginStateChange();
        autoLogin();
    }

    /**
     * 自动登录
     */
    private synchronized void autoLogin() {
        // This token is written back as serverToken on success, because loginSuccess stores
        // serverToken as the new "http_token".
        String token = getToken();
        add(PostRequest.getPostRequest().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice()))
                .subscribeOn(Schedulers.io())
                .flatMap(bean -> {
                    // A failed response is thrown so its description reaches the error branch,
                    // where "TOKEN_INVALID" in any case leads to loginError.
                    if (!bean.ok) throw new Exception(bean.description);
                    LoginData data1 = (LoginData) bean.result;
                    // Only users whose signup succeeded log into the NIM client, blocking this io
                    // thread; the pair is tagged 1 with the NIM result code, otherwise it is
                    // tagged 0 with code 0.
                    if (data1.user.signup_success) {
                        LoginInfo loginInfo = new LoginInfo(data1.user.id, data1.nim_token);
                        int result = NIMClient.syncRequest(YxUtil.getInstance().logIn(loginInfo)).code;
                        return Observable.just(new Pair<>(1, new Pair<>(data1, result)));
                    }
                    return Observable.just(new Pair<>(0, new Pair<>(data1, 0)));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // Tag 1 with code 200 completes login; tag 1 with any other code returns to
                    // UNLOGIN and shows the network bar; tag 0 returns to UNLOGIN and opens the
                    // login page.
                    if (pair.first > 0) {
                        if (pair.second.second == 200) {
                            pair.second.first.serverToken = token;
                            loginSuccess(pair.second.first);
                        } else {
                            loginState = LoginState.UNLOGIN;
                            notifyLoginStateChange();
                            BaseActivity.Companion.showNetInfo(true, 1);
                        }
                    } else {
                        loginState = LoginState.UNLOGIN;
                        notifyLoginStateChange();
                        jumpLogin(AppManager.getAppManager().currentActivity());
                    }
                }, e -> {
                    // Only an invalid token is cleared; other errors keep it, so a later login()
                    // can retry with it.
                    if ("TOKEN_INVALID".equalsIgnoreCase(e.getMessage())) loginError();
                    else {
                        loginState = LoginState.UNLOGIN;
                        notifyLoginStateChange();
                        BaseActivity.Companion.showNetInfo(true, 1);
                    }
                })
        );
    }

    public UserInfo getUserInfo() {
        if (loginState == LoginState.LOGINED) return userInfo;
        return null;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Ignored unless logged in.
        if (loginState == LoginState.LOGINED) this.userInfo = userInfo;
    }

    /**
     * 退出登录
     */
    public synchronized void exit() {
        //删除房间列表数据
        ThreadPool.INSTANCE.submitToCacheThreadPool((Runnable) () -> AudioRoomActivity.Companion.getDao().deleteAll());
        // Clears NIM, config time, token and session caches before notifying listeners and
        // navigating home.
        YxUtil.getInstance().isOnline = false;
        C.configSuccessTime = 0;
        SPUtil.write("match", "showEvaluation", false);
        YxUtil.getInstance().logOut();
        YxManager.INSTANCE.destroy();
        C.NIM_TOKEN = "";
        loginState = LoginState.UNLOGIN;
        userInfo = null;
        // Disconnects the socket only when C.isTcpSocket is set, whereas destroy disconnects it
        // regardless.
        if (C.isTcpSocket) SocketManage.getSocket().disconnect();
        CacheManager.INSTANCE.remove("unread_likes",
                "http_token", "follows",
                MusicUploadManager.INSTANCE.getCacheKey()
        );
        notifyLoginStateChange();
        //跳到首页
        Activity activity = AppManager.getAppManager().findActivity(MainHomeActivity.class);
        // With no home activity alive, one is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK; otherwise a MatchEvent is posted and the existing activity
        // starts it.
        if (activity == null) {
            Intent intent = new Intent(SampleApplicationLike.getApp(), MainHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SampleApplicationLike.getApp().startActivity(intent);
        } else {
            RxBus2.getInstance().post(new MatchEvent());
            activity.startActivity(new Intent(activity, MainHomeActivity.class));
        }
    }

    /**
     * 登录出现错误
     */
    public synchronized void loginError() {
        // Dropping the token makes hasUser false, so the rejected token is not reused.
        CacheManager.INSTANCE.remove("http_token");
        loginState = LoginState.UNLOGIN;
        notifyLoginStateChange();
        // Opens the login page only when none is already in the activity stack and there is a
        // current activity.
        if (AppManager.getAppManager().findActivity(LoginActivity.class) == null) {
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity != null) {
                //跳转登录页
                jumpLogin(activity);
            }
        }

    }

    /**
     * 登录成功处理
     */
    public synchronized void loginSuccess(LoginData data) {
        //初始化信息
        Config.saveConfig(data.config);
        C.NIM_TOKEN = data.nim_token;
        // A null or empty serverToken is stored as "", which hasUser treats as no user.
        CacheManager.INSTANCE.put("http_token", android.text.TextUtils.isEmpty(data.serverToken) ? "" : data.serverToken);
        // 打开主界面
        MainHomeActivity activity = (MainHomeActivity) AppManager.getAppManager().getActivity(MainHomeActivity.class);
        // The home screen is started only when none is already in the stack.
        if (activity == null) {
            Intent intent = new Intent(SampleApplicationLike.getApp(), MainHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SampleApplicationLike.getApp().startActivity(intent);
        }
        //登录事件统计
        UmengDiyEventUtilKt.justFlyerEvent(SampleApplicationLike.getApp(), "af_login", new kotlin.Pair<>(data.userid, data.user.name));
        //初始化用户数据
        initUserData(data);
        // userInfo is assigned before loginState becomes LOGINED, so code gated on LOGINED sees
        // the new user.
        userInfo = data.user;
        loginState = LoginState.LOGINED;
        YxUtil.getInstance().loginSuccess();
        // Connects the socket after every successful login, whatever C.isTcpSocket holds.
        SocketManage.getSocket().connect();
        notifyLoginStateChange();
        CrashReport.setUserId(SampleApplicationLike.getApp(), userInfo.name);
        YxManager.INSTANCE.init();
        //隐藏网络状态条
        BaseActivity.Companion.showNetInfo(false, null);
    }
    /**
     * @param destroy 是否同时清空监听并释放单例
     */
    public void destroy(boolean destroy) {
        // Sets UNLOGIN without notifying listeners, and clearNet disposes any pending autoLogin,
        // so its result is never delivered.
        loginState = LoginState.UNLOGIN;
        userInfo = null;
        SocketManage.getSocket().disconnect();
        CacheManager.INSTANCE.remove("unread_likes");
        clearNet();
        // With true, also drops the listener list and the singleton reference, so getInstance
        // builds a new manager.
        if (destroy) {
            loginStateListenerList = null;
            instance = null;
        }
    }

    @Override
    public void add(Disposable d) {
        // Recreated here after clearNet has nulled it.
        if (netList == null) netList = new CompositeDisposable();
        netList.add(d);
    }

    private void clearNet() {
        if (netList != null) {
            // clear() disposes every held subscription; nulling lets add() start a fresh
            // container.
            netList.clear();
            netList = null;
        }
    }

    public enum LoginState {LOGINED, LOGINING, UNLOGIN}
}
