/*
 * Fills an update dialog layout from an UpdateBean and wires its buttons. Version and notes are
 * shown, and a critical update hides the cancel control, which otherwise dismisses
 * UpdateUtil.dialog and clears that shared static. The update button either sends the user to a
 * store through UpdateUtil.downLoadWithBrowser or, once install permission is granted, downloads
 * the APK through DownloadService while a progress bar tracks it. Refused permission falls back to
 * downLoadWithBrowser.
 */
package com.zalrorel.winkchat.utils;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.listener.DownloadListener;
import com.zalrorel.winkchat.listener.InitView;
import com.zalrorel.winkchat.model.beans.UpdateBean;
import com.zalrorel.winkchat.serice.DownloadService;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.File;

final class UpdateDialogInitView implements InitView {
    final UpdateBean bean;
    final FragmentActivity activity;

    UpdateDialogInitView(UpdateBean bean, FragmentActivity activity) {
        this.bean = bean;
        this.activity = activity;
    }

    /**
     * The view must contain tvVersion, tvContent, ivCancel, tvUpdate and pb; if one is missing,
     * findViewById returns null and the calls below throw.
     */
    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.tvVersion)).setText("V " + bean.getVersion());
        ((TextView) view.findViewById(com.zalrorel.winkchat.store2.R.id.tvContent)).setText(bean.getInfo());
        View ivCancel = view.findViewById(R.id.ivCancel);
        if (bean.isCritical()) {
            ivCancel.setVisibility(View.GONE);
        } else {
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UpdateUtil.dialog != null) {
                        UpdateUtil.dialog.dismiss();
                    }
                    // Cleared even when it was already null, so the static never keeps pointing at
                    // a dismissed dialog.
                    UpdateUtil.dialog = null;
                }
            });
        }
        TextView tvUpdate = view.findViewById(R.id.tvUpdate);
        ProgressBar pb = view.findViewById(com.zalrorel.winkchat.store2.R.id.pb);
        ViewExtendFunKt.click(tvUpdate, 500, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                // Cancel disappears as soon as an update starts, even for a non-critical update,
                // so the flow cannot be dismissed halfway.
                ivCancel.setVisibility(View.GONE);
                // Exact equals on the url: with channel "huawei" and url "appstore" the store
                // opens, while the "winkchat" channel or any other url takes the download branch.
                if (!(UpdateUtil.getChannel().equals("winkchat")) && bean.getUrl().equals("appstore")) {
                    UpdateUtil.downLoadWithBrowser(bean, activity);
                } else {
                    PermissionsUtil.INSTANCE.requestInstallAppPermission(activity, new PermissionsUtil.OnRequestPermissionCallBack() {
                        @Override
                        public void onPermissionOk() {
                            // Disabled while downloading so a second tap cannot start another
                            // download; finish and failure both enable it again.
                            tvUpdate.setEnabled(false);
                            tvUpdate.setText(activity.getString(R.string.App_Updating));
                            pb.setVisibility(View.VISIBLE);
                            // The target is C.CACHE_DIR + "/download/" plus the last path segment
                            // of the version string and ".apk"; for example, version "2.1.0" gives
                            // ".../download/2.1.0.apk".
                            DownloadService.bindDownload(activity, bean.getUrl(), C.CACHE_DIR + "/download/" + new File(String.valueOf(bean.getVersion())).getName() + ".apk", R.mipmap.ic_launcher, R.mipmap.ic_launcher, new DownloadListener() {
                                @Override
                                public void onProgress(float progress) {
                                    // Progress is read as a 0 to 1 fraction, so 0.42 sets 42;
                                    // unlike finish and failure, this update is not posted through
                                    // HandlerPool.
                                    pb.setProgress((int) (progress * 100));
                                }

                                @Override
                                public void onFinish() {
                                    // Finish and failure restore the same state, posted to the
                                    // "default" HandlerPool handler, so the button reads
                                    // Updated_Now after either one.
                                    HandlerPool.INSTANCE.post("default", new Function0<Unit>() {
                                        @Override
                                        public Unit invoke() {
                                            tvUpdate.setEnabled(true);
                                            tvUpdate.setText(activity.getString(R.string.Updated_Now));
                                            pb.setVisibility(View.INVISIBLE);
                                            return Unit.INSTANCE;
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(Exception e) {
                                    HandlerPool.INSTANCE.post("default", new Function0<Unit>() {
                                        @Override
                                        public Unit invoke() {
                                            tvUpdate.setEnabled(true);
                                            tvUpdate.setText(activity.getString(R.string.Updated_Now));
                                            pb.setVisibility(View.INVISIBLE);
                                            return Unit.INSTANCE;
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onPermissionError(String msg) {
                            // A one-time refusal and a permanent refusal are handled the same way.
                            UpdateUtil.downLoadWithBrowser(bean, activity);
                        }

                        @Override
                        public void onPermissionNotAsking(String msg) {
                            UpdateUtil.downLoadWithBrowser(bean, activity);
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        });
    }
}
