/*
 * Runs process start-up for BaseApplication, which constructs this object and calls onCreate. The
 * NIM messaging SDK is initialised in every process. Push handling, UI libraries, analytics, crash
 * reporting and AppsFlyer are set up only in the main process, which is found by comparing the
 * package name with the process name read from /proc. An activity-lifecycle counter tracks
 * foreground and background and passes each switch to YxUtil. State is shared through statics, so
 * get(), getApp() and getNotificationConfig() return null until the constructor and onCreate have
 * run.
 */
package com.zalrorel.winkchat.app.tinker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.parser.ParserConfig;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.huawei.hms.support.common.ActivityMgr;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.socket.SocketManage;
import com.zalrorel.winkchat.utils.CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.HotFixUtil;
import com.zalrorel.winkchat.utils.LanguageManager;
import com.zalrorel.winkchat.utils.PictureResourcesConfig;
import com.zalrorel.winkchat.utils.PreImageLoader;
import com.zalrorel.winkchat.utils.SPUtil;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.ThreadPool;
import com.zalrorel.winkchat.utils.UpdateUtil;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.BaseApplication;
import com.zalrorel.winkchat.view.LaunchActivity;
import com.zalrorel.winkchat.view.iwidget.NewWinkChatRefreshLayout;
import com.zalrorel.winkchat.view.push.WinkChatMixPushMessageHandler;
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NosTokenSceneConfig;
import com.netease.nimlib.sdk.NotificationFoldStyle;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.previewlibrary.ZoomMediaLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.twitter.sdk.android.core.Twitter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public class SampleApplicationLike {

    private static final String TAG = "BaseApplication";
    /**
     * Set at the top of onCreate, not in the constructor, so get() returns null until onCreate
     * starts.
     */
    private static SampleApplicationLike sampleApplicationLike;
    /**
     * Number of started but not yet stopped activities. It is touched only by the lifecycle
     * callbacks, which run on the main thread.
     */
    private int count = 0;
    /**
     * Written by options() during NIMClient.init and read back through getNotificationConfig.
     */
    private static StatusBarNotificationConfig config;
    //声明Application
    static BaseApplication application;
    /**
     * Created only by initForThread in the main process. In other processes getSdkInitLatch
     * returns null.
     */
    private CountDownLatch sdkInit;
    /**
     * A SupervisorJob lets one failing child coroutine end without cancelling the others. Children
     * run on the main dispatcher, and uncaught errors go to the shared handler.
     */
    public CoroutineScope appScope;

    public SampleApplicationLike(BaseApplication application) {
        SampleApplicationLike.application = application;
    }

    public static SampleApplicationLike get() {
        return sampleApplicationLike;
    }

    public Application getApplication() {
        return application;
    }

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Wall-clock milliseconds taken when onCreate begins.
     */
    public static long startTime;

    public void onCreate() {
        sampleApplicationLike = this;
        startTime = System.currentTimeMillis();
        String packageName = getApplication().getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        // If getProcessName returned null, equals is false, so the process is treated as non-main.
        boolean mainProcess = packageName.equals(processName);
        if(mainProcess){
            Log.e("Wink","app start");
        }

        Twitter.initialize(application);
        UpdateUtil.getChannel(getApplication());
        // Must run before NIMClient.init, because options() reads C.isCanShock for the vibrate and
        // ring flags.
        C.initCanShock(getApplication());
        // Runs in every process. Only the block below is limited to the main process, this time as
        // judged by NIMUtil.
        NIMClient.init(getApplication(), loginInfo(), options());
        if (NIMUtil.isMainProcess(getApplication())) {
            NIMPushClient.registerMixPushMessageHandler(new WinkChatMixPushMessageHandler());
            needMainProcessInit();
            NIMClient.toggleNotification(true);
            YxUtil.getInstance().initNIMClientNotification();
        }
        appScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null)
                .plus(Dispatchers.getMain())
                .plus(CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow.INSTANCE)
                .plus(new CoroutineName("Application")));

        // 监控前后台切换
        getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: A starts and count becomes 1 (foreground). A opens B, so B starts (2)
                // and then A stops (1). Leaving B brings count to 0, which means background. The
                // switch to foreground fires only on the 0 to 1 step.
                count++;
                if (count == 1) {
                    //从后台返回前台
                    changeToForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Runs on every resume, not only on a return to the foreground, so each screen
                // change checks the socket connection.
                SocketManage.getSocket().checkConnect();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps count from going negative if a stop arrives without a matching
                // start, such as for an activity started before this callback was registered.
                if (count > 0) {
                    count--;
                    if (count <= 0) {
                        //从前台切换到后台
                        changeToBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // From Android P onward, one WebView data directory cannot be used by two processes, and
        // the suffix must be set before the first WebView is created in this process. If the
        // process name is unknown, the suffix "core" is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 多进程下 WebView 数据目录按进程隔离
            WebView.setDataDirectorySuffix(TextUtils.isEmpty(processName) ? "core" : processName);
        }
        if (mainProcess) {
            initForThread();
            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    Log.e("flyer", "onConversionDataSuccess");
                    for (String attrName : conversionData.keySet()) {
                        Log.e("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                    }
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    Log.e("flyer", "onAppOpenAttribution");
                    for (String attrName : attributionData.keySet()) {
                        Log.e("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.e("LOG_TAG", "error onAttributionFailure : " + errorMessage);
                }
            };

            AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, getApplication());
            AppsFlyerLib.getInstance().startTracking(getApplication());
        }


        // 设置 HTTP 缓存
        File cacheDirectory = new File(getApplication().getCacheDir(), "http");
        try {
            // Allows 1024 × 1024 × 128 bytes, which is 128 MiB, under cacheDir/http. If install
            // fails, the error is only printed and HTTP traffic runs without this cache.
            HttpResponseCache.install(cacheDirectory, 1024L * 1024L * 128L);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from the sdkInitThread started in initForThread. It also turns on the FastJSON
     * global safe mode, which disables autoType class resolution while parsing.
     */
    private void initBugly() {

        Context context = application;

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(true);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // The crash callback does not run on a thread with a Looper, so a new thread
                // prepares one. This lets the Toast show while restart() launches the app again.
                new Thread() {

                    @Override
                    public void run() {
                        Looper.prepare();
                        Toast.makeText(application, R.string.App_Restarting, Toast.LENGTH_LONG).show();
                        restart();
                        Looper.loop();
                    }
                }.start();
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }
        });

        //初始化bugly
        CrashReport.initCrashReport(getApplication(), "YOUR_BUGLY_APP_ID", false, strategy);
        //设置开发设备标记
        CrashReport.setIsDevelopmentDevice(application, false);
        //开启 FastJSON 安全模式
        ParserConfig.getGlobalInstance().setSafeMode(true);
    }

    private void restart() {
        // Gets the package's launcher intent. CLEAR_TOP then clears any copy of that activity from
        // the top of its task.
        Intent intent = getApplication().getBaseContext().getPackageManager().getLaunchIntentForPackage(getApplication().getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplication().startActivity(intent);
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name padded with NUL bytes rather than a newline. trim()
            // removes those NULs because they are below the space character. Any read failure
            // falls through to return null.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A non-empty code saved under "language"/"code" in SPUtil is used first. If it is missing or
     * empty, LanguageManager.getAppCode supplies the code. That code is both the Locale's language
     * and the value passed to setLanguage.
     */
    public void initLanguageSetting() {
        String configLanguageCode = SPUtil.readString("language", "code");
        if (TextUtils.isEmpty(configLanguageCode)) {
            configLanguageCode = LanguageManager.getAppCode();
        }
        LanguageManager.setLanguage(getApplication(), new Locale(configLanguageCode), configLanguageCode);
    }

    /**
     * ************************************* 初始化云信SDK *************************************
     */
    private LoginInfo loginInfo() {
        // Returns null, so NIMClient.init receives no login info at start-up.
        return null;
    }

    private SDKOptions options() {
        SDKOptions sdkOptions = new SDKOptions();
        sdkOptions.appKey = "YOUR_NIM_APP_KEY";
        config = new StatusBarNotificationConfig();
        // Tapping a message notification opens LaunchActivity.
        config.notificationEntrance = LaunchActivity.class; // 点击通知栏跳转到该Activity
        config.ledARGB = Color.GREEN;
        config.vibrate = C.isCanShock();
        config.ring = C.isCanShock();
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.notificationSound = "android.resource://com.zalrorel.winkchat/raw/message_audio";
        config.notificationFoldStyle = NotificationFoldStyle.EXPAND;
        sdkOptions.statusBarNotificationConfig = config;
        // The external cache directory can be null, for example when shared storage is
        // unavailable. In that case the SDK root falls back to the internal cache directory.
        File storageCacheDir = application.getExternalCacheDir();
        if (storageCacheDir == null) {
            storageCacheDir = application.getCacheDir();
        }
        sdkOptions.sdkStorageRootPath = storageCacheDir.getAbsolutePath() + "/winkchat/nim";
        sdkOptions.preloadAttach = true;
        //缩略图尺寸
        sdkOptions.thumbnailSize = 240;
        sdkOptions.userInfoProvider = new UserInfoProvider() {

            @Override
            public UserInfo getUserInfo(String account) {
                NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
                Log.d(TAG, "getUserInfo-name:" + (userInfo == null ? null : userInfo.getName()));
                return userInfo;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId,
                                                           SessionTypeEnum sessionType) {
                String nick = null;
                UserInfo info = NIMClient.getService(UserService.class).getUserInfo(account);
                // An unknown account gives an empty name rather than null to the notifier.
                if (info == null) {
                    nick = "";
                } else {
                    Log.d(TAG, "getDisplayNameForMessageNotifier-name:" + info.getName());
                    nick = info.getName();
                }
                return nick;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String account) {
                // Decodes the launcher icon on every call and ignores sessionType and account, so
                // every notification gets the same avatar.
                Bitmap icon = BitmapFactory.decodeResource(application.getResources(), R.mipmap.ic_launcher);
                return icon;
            }
        };

        // This local variable shadows the static config field. The StatusBarNotificationConfig
        // stored earlier is still what getNotificationConfig returns.
        MixPushConfig config = new MixPushConfig();
        config.fcmCertificateName = "winkAndroidFCM";
        config.hwAppId = "YOUR_HUAWEI_APP_ID";
        config.hwCertificateName = "winkchatHuawei";
        config.xmAppId = "YOUR_XIAOMI_APP_ID";
        config.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        config.xmCertificateName = "xiaomi";
        config.mzAppId = "YOUR_MEIZU_APP_ID";
        config.mzAppKey = "YOUR_MEIZU_APP_KEY";
        config.mzCertificateName = "winkchatMeizu";
        config.vivoCertificateName = "vivo";
        config.oppoAppId = "YOUR_OPPO_APP_ID";
        config.oppoAppKey = "YOUR_OPPO_APP_KEY";
        config.oppoAppSercet = "YOUR_OPPO_APP_SECRET";
        config.oppoCertificateName = "winkchatOppo";

        sdkOptions.mixPushConfig = config;


        sdkOptions.mNosTokenSceneConfig = createNosTokenScene();


        return sdkOptions;
    }

    private static NosTokenSceneConfig createNosTokenScene() {
        NosTokenSceneConfig config = new NosTokenSceneConfig();
        // The IM scene and the profile scene get the same expiry value.
        config.updateDefaultIMSceneExpireTime(60);
        config.updateDefaultProfileSceneExpireTime(60);
        return config;
    }

    /**
     * Returns null outside the main process or before onCreate. In the main process it opens once
     * initBugly has returned on sdkInitThread.
     */
    public CountDownLatch getSdkInitLatch(){
        return sdkInit;
    }

    /**
     * Runs only in the main process. Work handed to the cached thread pool runs in no set order
     * relative to these lines or to the other tasks, so none of these tasks may depend on another.
     */
    private void initForThread(){
        CacheManager.INSTANCE.init(getApplication());



        TCAgent.init(application, "YOUR_TALKINGDATA_APP_ID", UpdateUtil.getChannel(getApplication()));
        ThreadPool.INSTANCE.submitToCacheThreadPool(LanguageManager.INSTANCE::initLanguage);
        TCAgent.LOG_ON = false;
        TCAgent.setReportUncaughtExceptions(true);
        // The latch is created before the thread starts, so countDown always finds it set.
        sdkInit = new CountDownLatch(1);
        new Thread(() -> {
            initBugly();
            sdkInit.countDown();
        },"sdkInitThread").start();
        ThreadPool.INSTANCE.submitToCacheThreadPool(()->{
            PostRequest.getPostRequest();
            // Converts 28 dip to pixels, so the GIF is decoded ahead of time at the same square
            // size in width and height.
            int maxParam = ScreenUtil.dip2px(application, 28);
            // 提前预加载 gif 资源
            Glide.with(application)
                    .asGif().load(R.drawable.tab_home3)
                    .preload(maxParam, maxParam);
        });
        //初始化数据
        ThreadPool.INSTANCE.submitToCacheThreadPool(()->{
            ConfigUtilKt.initStaticConfig();
            Config.getConfig();
        });

    }

    private void needMainProcessInit(){
        // The hot-fix check is posted on the "default" handler with a 3000L delay, so it runs
        // after the rest of start-up.
        HandlerPool.INSTANCE.postDelayed(3000L,() -> HotFixUtil.checkAndFix(getApplication()),"default");
        ActivityMgr.INST.init(getApplication());


        LtRecyclerViewManager manager = LtRecyclerViewManager.INSTANCE.init(getApplication());
        // Every LtRecyclerView built from now on gets a NewWinkChatRefreshLayout as its refresh
        // header.
        manager.setRefreshLayoutConstructorFunction(NewWinkChatRefreshLayout::new);
        manager.setNoItemTextColor(getApplication().getResources().getColor(R.color.white));
        manager.setDebug(false);

        //图片选择器初始化
        PictureSelectionConfig.init(getApplication(),new PictureResourcesConfig());
        ZoomMediaLoader.getInstance().init(new PreImageLoader());
        // Runs last, after the UI libraries above are set up, and applies the saved or default
        // language to the Application.
        initLanguageSetting();

    }
    /**
     *  切换到后台
     */
    public void changeToBackground() {
        // Called when the started-activity count falls to 0. It tells YxUtil the app is now in the
        // background.
        YxUtil.getInstance().changeToBackground(true);
    }

    public void changeToForeground() {
        YxUtil.getInstance().changeToBackground(false);
    }

    /**
     * 是否当前APP处于后台
     */
    public boolean isBackground() {
        // True before any activity has started and whenever every started activity has stopped.
        return count <= 0;
    }

    /**
     * 返回通知栏配置
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        return config;
    }

    public static Context getApp() {
       // Set in the constructor, so this is available before onCreate, unlike get().
       return application;
    }
}
