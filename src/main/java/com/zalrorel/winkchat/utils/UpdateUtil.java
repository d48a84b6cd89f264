/*
 * Asks the server for a newer build and runs the update flow chosen by distribution channel.
 * checkUpdate sends the channel and the installed version code through PostRequest and hands the
 * response body to the caller's listener. The caller then passes the UpdateBean to setVersion,
 * which shows an UpdateDialog only when the server's version code is higher. The channel comes
 * from manifest meta-data and selects GooglePlayUpdateUtil, a store intent, or an in-app APK
 * download after install permission. UpdateDialogInitView also uses downLoadWithBrowser as its
 * fallback and shares the static dialog field.
 */
package com.zalrorel.winkchat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.listener.DownloadListener;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.UpdateBean;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.serice.DownloadService;
import com.zalrorel.winkchat.view.dialog.UpdateDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateUtil {

    /**
     * -1 means no server version has been seen; checkUpdate resets it, and setVersion sets it from
     * the bean even when no dialog follows.
     */
    static int curCode = -1;

    private static boolean inChange() {
        return false;
    }

    /**
     * Shared with UpdateDialogInitView, whose cancel button dismisses and clears it; nothing in
     * this class assigns it.
     */
    static Dialog dialog = null;

    public static String getChannel() {
        return getChannel(SampleApplicationLike.getApp());
    }

    /**
     * Returns the manifest meta-data string under the key read below, or "winkchat" when that
     * entry is absent or the package lookup fails; every branch in this class treats "winkchat" as
     * the default build.
     */
    public static String getChannel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            return channel == null ? "winkchat" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "winkchat";
        }
    }

    /**
     * curCode is reset before the request, so a value from an earlier check does not remain while
     * this one is pending.
     */
    public static void checkUpdate(Function1<BaseBean<UpdateBean>, Unit> listener) {
        curCode = -1;
        PostRequest
                .getPostRequest()
                .getUpdate(getChannel(), AppUtilKt.getVersionCode(SampleApplicationLike.getApp()))
                .enqueue(new Callback<BaseBean<UpdateBean>>() {
                    @Override
                    public void onResponse(Call<BaseBean<UpdateBean>> call, Response<BaseBean<UpdateBean>> response) {
                        // Retrofit calls this for error statuses too, where body() is null, so the
                        // listener must accept null.
                        listener.invoke(response.body());
                    }

                    // Network failures are dropped and the listener is never invoked.
                    @Override
                    public void onFailure(Call<BaseBean<UpdateBean>> call, Throwable t) {

                    }
                });
    }

    /**
     * Nothing happens for a missing or destroyed activity. The dialog shows only when the server
     * code is strictly higher: server 105 against installed 104 shows it, and 104 against 104 does
     * not.
     */
    public static void setVersion(UpdateBean bean, FragmentActivity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        int version = AppUtilKt.getVersionCode(activity);
        // Stored before the -1 check, so curCode reflects the server even when the installed code
        // is unknown.
        curCode = bean.getVersion_code();
        if (version == -1) {
            return;
        }
        if (curCode > version) {
            UpdateDialog updateDialog = UpdateDialog.createInstance("V " + bean.getVersion(), bean.getInfo(), !bean.isCritical());
            updateDialog.startUpdateCallback(progressBar -> {
                // The google channel, unless the url starts with "appstore", closes this dialog
                // first and then hands over to GooglePlayUpdateUtil.
                if ("google".equals(UpdateUtil.getChannel()) && !(bean.getUrl().startsWith("appstore"))) {
                    updateDialog.dismiss();
                    GooglePlayUpdateUtil.INSTANCE.checkAndUpdate(activity, bean.isCritical());
                    return Unit.INSTANCE;
                }
                else if (!(UpdateUtil.getChannel().equals("winkchat")) && bean.getUrl().startsWith("appstore")) {
                    if (!downLoadWithBrowser(bean, activity)) {
                        updateDialog.dismiss();
                    }
                } else {
                    // Reached for the "winkchat" channel and for any url not starting with
                    // "appstore" outside the google case.
                    PermissionsUtil.INSTANCE.requestInstallAppPermission(activity, new PermissionsUtil.OnRequestPermissionCallBack() {
                        @Override
                        public void onPermissionOk() {
                            DownloadService.bindDownload(activity, bean.getUrl(), apkPath(bean.getVersion()), R.mipmap.ic_launcher, R.mipmap.ic_launcher, new DownloadListener() {
                                @Override
                                public void onProgress(float progress) {
                                    // Posted through HandlerPool so the bar is updated on that
                                    // handler's thread; a fraction of 0.5 becomes 50.
                                    HandlerPool.INSTANCE.post("default", () -> {
                                        progressBar.setProgress((int) (progress * 100));
                                    });
                                }

                                @Override
                                public void onFinish() {
                                    HandlerPool.INSTANCE.post("default", () -> {
                                        // Finish and failure end the download state in the same
                                        // way.
                                        updateDialog.endDownload();
                                    });
                                }

                                @Override
                                public void onFailed(Exception e) {
                                    HandlerPool.INSTANCE.post("default", () -> {
                                        updateDialog.endDownload();
                                    });
                                }
                            });
                        }

                        @Override
                        public void onPermissionError(String msg) {
                            UpdateUtil.downLoadWithBrowser(bean, activity);
                        }

                        @Override
                        public void onPermissionNotAsking(String msg) {
                            UpdateUtil.downLoadWithBrowser(bean, activity);
                        }
                    });
                }
                return null;
            });

            // Turns off dismissal by back press or outside taps, so only the dialog's own controls
            // and the branches above close it.
            updateDialog.setCancelable(false);
            updateDialog.show(activity.getSupportFragmentManager());
        }
    }

    /**
     * Keeps only the last path segment of the version; for example, "3.0.1" gives C.CACHE_DIR +
     * "/download/3.0.1.apk", and a null version gives "null.apk".
     */
    private static String apkPath(String version) {
        return C.CACHE_DIR + "/download/" + new File(String.valueOf(version)).getName() + ".apk";
    }

    private static void onUpdateClicked(UpdateBean bean, FragmentActivity activity, View view) {
        if (!(UpdateUtil.getChannel().equals("winkchat")) && bean.getUrl().equals("appstore")) {
            downLoadWithBrowser(bean, activity);
        } else {
            PermissionsUtil.INSTANCE.requestInstallAppPermission(activity, new PermissionsUtil.OnRequestPermissionCallBack() {
                @Override
                public void onPermissionOk() {
                    DownloadService.startDownload(activity, bean.getUrl(), "", R.mipmap.ic_launcher, R.mipmap.ic_launcher);
                }

                @Override
                public void onPermissionError(String msg) {
                    UpdateUtil.downLoadWithBrowser(bean, activity);
                }

                @Override
                public void onPermissionNotAsking(String msg) {
                    UpdateUtil.downLoadWithBrowser(bean, activity);
                }
            });
        }
    }

    /**
     * Returns true only when a store activity was started. For a non-default channel with a url
     * starting with "appstore", it sends a market details URI for this app's package, pinned to
     * the channel's store package. If starting that throws, for instance when the store is not
     * installed, a fixed download page opens in the browser instead. Any other case opens the
     * bean's own url in the browser.
     */
    public static boolean downLoadWithBrowser(UpdateBean bean, Activity activity) {
        String mChannel = getChannel();
        if (!(mChannel.equals("winkchat")) && bean.getUrl().startsWith("appstore")) {
            try {
                Uri uri = Uri.parse("market://details?id=" + SampleApplicationLike.getApp().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Required because startActivity is called on the application context, not on an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Channels not matched below leave the package unset, so any app that handles the
                // market URI may take the intent.
                if (mChannel.equals("vivo")) {
                    intent.setPackage("com.bbk.appstore");
                } else if (mChannel.equals("huawei")) {
                    intent.setPackage("com.huawei.appmarket");
                } else if (mChannel.equals("yingyongbao")) {
                    intent.setPackage("com.tencent.android.qqdownloader");
                } else if (mChannel.equals("ali")) {
                    intent.setPackage("com.wandoujia.phoenix2");
                } else if (mChannel.equals("qi360")) {
                    intent.setPackage("com.qihoo.appstore");
                } else if (mChannel.equals("meizu")) {
                    intent.setPackage("com.meizu.mstore");
                } else if (mChannel.equals("baidu")) {
                    intent.setPackage("com.baidu.appsearch");
                } else if (mChannel.equals("oppo")) {
                    intent.setPackage("com.oppo.market");
                } else if (mChannel.equals("google")) {
                    intent.setPackage("com.android.vending");
                }
                SampleApplicationLike.getApp().startActivity(intent);
                return true;
            } catch (Exception e) {
                JumpUtilKt.openBrowser(activity, "https://api.downloads.example/v1/download/winkchat.apk?channel=winkchat");
            }
            return false;
        }
        // Reached for the default channel or for a url not starting with "appstore".
        JumpUtilKt.openBrowser(activity, bean.getUrl());
        return false;
    }


}
