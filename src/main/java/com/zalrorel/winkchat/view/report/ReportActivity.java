/*
 * Report screen for a user or a chat room. The Builder packs account, scene, sceneId and the
 * chat-room flag into the Intent, and onCreate reads them back before building the title and the
 * reason list. The reasons come from the cached Config and are filtered by flag for the current
 * mode. ReportAdapter holds the user's single choice, and submit sends it with rxReport and on
 * success replaces the form with the result view.
 */
package com.zalrorel.winkchat.view.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.toast.IToast;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity {
    private RecyclerView content;
    private TextView title;
    private ReportAdapter adapter;
    private String account;
    private long sceneId;
    private String scene;
    /**
     * Extra keys shared by Builder.build and onCreate; changing one side alone breaks the
     * hand-off.
     */
    private static final String account_key = "account_key";
    private static final String scene_id_key = "scene_id";
    private static final String scene_key = "scene_key";
    private static final String isChatRoom_key = "isChatRoom";
    private View contentLayout;
    private View reportResult;
    private boolean isChatRoom;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.darkMode(this, true);
        super.onCreate(savedInstanceState);
        account = getIntent().getStringExtra(account_key);
        // A missing scene id reads as 0.
        sceneId = getIntent().getLongExtra(scene_id_key, 0);
        scene = getIntent().getStringExtra(scene_key);
        isChatRoom = getIntent().getBooleanExtra(isChatRoom_key, false);
        // Only chat-room reports may come without an account; the same check in Builder.build
        // makes the error show up at the caller first.
        if (!isChatRoom && TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("account is empty");
        }
        // Extras are read first because initTitle chooses its texts from scene.
        initTitle();
        initView();
    }


    private void initView() {
        contentLayout = findViewById(R.id.content_view);
        reportResult = findViewById(R.id.result_alert);
        content = findViewById(com.facebook.login.R.id.content);
        // Without cached config no reasons can be listed, so the screen shows a toast and closes.
        if (Config.getConfig() == null || Config.getConfig().getResult() == null) {
            IToast.show(this, getString(R.string.App_DataExceptionLoginAndTryAgainLater));
            finish();
        } else {
            // flag: 1 user reports, 2 chat room reports, 3 both
            List<Config.result.ReportReasonBean> data = new ArrayList<>();
            for (Config.result.ReportReasonBean bean : Config.getConfig().getResult().getReport_reason()) {
                // Flag 1 is for user reports, 2 for chat-room reports and 3 for both: a flag-3
                // reason appears in either mode, while a flag-1 reason is left out of chat-room
                // reports.
                if (isChatRoom) {
                    if (bean.flag == 2 || bean.flag == 3) {
                        data.add(bean);
                    }
                } else {
                    if (bean.flag == 1 || bean.flag == 3) {
                        data.add(bean);
                    }
                }
            }
            adapter = new ReportAdapter(this, data);
            content.setLayoutManager(new LinearLayoutManager(this));
            content.setAdapter(adapter);

            int color = Color.parseColor("#f6f6f6");
            content.addItemDecoration(new ItemDividerLinearLayout(color, ScreenUtil.dip2px(this, 1)));
        }
        findViewById(R.id.submit).setOnClickListener(view -> {
            submit();
        });
    }

    private void submit() {
        // -1 means no reason is selected, so the tap does nothing.
        int reportId = adapter.getReportId();
        if (reportId == -1) {
            return;
        }
        PostRequest.getPostRequest().rxReport(account, reportId, scene, sceneId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Integer>(this) {
                    @Override
                    public void onSuccess(Integer result) {
                        // The form is swapped for the result view, and the title field set in
                        // initTitle gets the success text.
                        contentLayout.setVisibility(View.GONE);
                        reportResult.setVisibility(View.VISIBLE);
                        title.setText(getString(R.string.Dynamic_ReportSucces));
                    }
                });
    }

    private void initTitle() {
        title = findViewById(com.zalrorel.winkchat.store2.R.id.tvTitle);
        findViewById(com.zalrorel.winkchat.store2.R.id.ivBack).setOnClickListener((View view) -> {
            finish();
        });
        TextView alert =findViewById(R.id.alert);
        // The constant is compared first, so a null scene falls through to the user-report texts.
        if("room".equals(scene)){
            title.setText(R.string.Live_reportRoom);
            alert.setText(R.string.Dynamic_ReportRoomTitle);
        }else{
            alert.setText(R.string.Dynamic_ReportTitle);
            title.setText(R.string.Dynamic_UserReport);
        }
    }

    public static class Builder {
        private String account;
        private long sceneId;
        private String scene;
        private  boolean isChatRoom;

        public boolean isChatRoom(boolean chatRoom) {
            return isChatRoom;
        }

        public Builder setChatRoom(boolean chatRoom) {
            isChatRoom = chatRoom;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setSceneId(long sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public Builder setScene(String scene) {
            this.scene = scene;
            return this;
        }


        /**
         * Fails early with the same account rule that onCreate enforces.
         */
        public Intent build(Context context) {
            if (!isChatRoom && TextUtils.isEmpty(account)) {
                throw new IllegalArgumentException("account is empty");
            }
            Intent intent = new Intent(context, ReportActivity.class);
            intent.putExtra(account_key, account);
            intent.putExtra(scene_id_key, sceneId);
            intent.putExtra(scene_key, scene);
            intent.putExtra(isChatRoom_key, isChatRoom);
            return intent;
        }

    }
}
