/*
 * Shows which phone and third-party accounts are linked to the signed-in user and lets the user
 * link more. Each onStart fetches all bindings through a Retrofit callback, writes each value into
 * its SelectView row and hides the row's arrow when the value is present. Row clicks either open
 * the phone or email binding screens or, for Facebook and Twitter, run a third-party login whose
 * token feeds an RxJava bind request that updates the matching row. The rows are looked up in
 * onCreate before init, because init and both network callbacks read these fields.
 */
package com.zalrorel.winkchat.view.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalrorel.winkchat.databinding.AccountBindBinding;
import com.zalrorel.winkchat.listener.Presenter;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.BindAccount;
import com.zalrorel.winkchat.model.beans.BindThreeBean;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.view.BaseBindActivity;
import com.zalrorel.winkchat.view.iwidget.SelectView;
import com.zalrorel.winkchat.view.login.OtherLoginUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingAccountBindActivity extends BaseBindActivity<AccountBindBinding> implements Presenter {

    private Dialog dialog;
    SelectView phone;
    SelectView qq;
    SelectView wechat;
    SelectView facebook;
    SelectView twitter;

    private int THIRD_PARTY_TYPE = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding.setPresenter(this);
        mBinding.msgTitleLayout.setPresenter(this);
        // Row ids come from two R classes, the app's own and store2, so each lookup must use the
        // class that actually declares that id.
        phone = findViewById(com.zalrorel.winkchat.R.id.phone);
        qq = findViewById(com.zalrorel.winkchat.store2.R.id.qq);
        wechat = findViewById(com.zalrorel.winkchat.R.id.wechat);
        facebook = findViewById(com.zalrorel.winkchat.store2.R.id.facebook);
        twitter = findViewById(com.zalrorel.winkchat.store2.R.id.twitter);

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate refreshes the rows whenever the user comes back
        // from the phone or email binding screens, so a newly bound phone shows up.
        getAllBind();
    }

    private void getAllBind() {
        PostRequest.getPostRequest().getAllBind().enqueue(new Callback<BaseBean<BindThreeBean>>() {
            @Override
            public void onResponse(Call<BaseBean<BindThreeBean>> call, Response<BaseBean<BindThreeBean>> response) {
                // Responses arriving after the screen started closing are dropped so the rows of a
                // finishing activity are not touched.
                if(isFinishing()){
                    return;
                }
                BaseBean<BindThreeBean> body = response.body();
                // A missing body or result leaves the rows as they were, and network failures are
                // ignored in the same way.
                if(body == null || body.getResult() == null){
                    return;
                }

                // The cached user gets a new binding holding only the phone, and only when it has
                // no binding yet, so an existing binding object is never overwritten here.
                if(UserManager.getInstance().getUserInfo() != null){
                    if(UserManager.getInstance().getUserInfo().binding == null){
                        UserManager.getInstance().getUserInfo().binding = new BindAccount();
                        UserManager.getInstance().getUserInfo().binding.phone = body.getResult().getphone();
                    }

                }

                phone.getTvRight().setText(body.getResult().getphone());
                // For example, an empty phone leaves the arrow visible and keeps the row clickable
                // in onClick.
                setItemViewVisibleStatus(phone, body.getResult().getphone());

                qq.getTvRight().setText(body.getResult().getqq());
                setItemViewVisibleStatus(qq, body.getResult().getqq());

                wechat.getTvRight().setText(body.getResult().getwx());
                setItemViewVisibleStatus(wechat, body.getResult().getwx());

                facebook.getTvRight().setText(body.getResult().getfb());
                setItemViewVisibleStatus(facebook, body.getResult().getfb());
            }

            @Override
            public void onFailure(Call<BaseBean<BindThreeBean>> call, Throwable t) {

            }
        });
    }

    private void init() {
        mBinding.msgTitleLayout.title.setText(com.zalrorel.winkchat.R.string.Wd_BindAccount);
        mBinding.msgTitleLayout.rightContent.setVisibility(View.GONE);
        // Each row's divider is hidden but still takes up space.
        phone.findViewById(com.zalrorel.winkchat.store2.R.id.ivLine).setVisibility(View.INVISIBLE);
        qq.findViewById(com.zalrorel.winkchat.store2.R.id.ivLine).setVisibility(View.INVISIBLE);
        wechat.findViewById(com.zalrorel.winkchat.store2.R.id.ivLine).setVisibility(View.INVISIBLE);
        facebook.findViewById(com.zalrorel.winkchat.store2.R.id.ivLine).setVisibility(View.INVISIBLE);
        twitter.findViewById(com.zalrorel.winkchat.store2.R.id.ivLine).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zalrorel.winkchat.store2.R.id.navi_back:
                finish();
                break;

            case com.zalrorel.winkchat.R.id.phone:
                // Navigation happens only while no phone is shown, so a bound phone cannot be
                // rebound from this row.
                if (TextUtils.isEmpty(phone.getTvRight().getText())) {
                    Intent intent = new Intent(this, SettingBindPhoneActivity.class);
                    startActivity(intent);
                }

                break;

            case com.zalrorel.winkchat.R.id.email:
                Intent intent1 = new Intent(this, SettingBindEmailActivity.class);
                startActivity(intent1);

                break;


            case com.zalrorel.winkchat.store2.R.id.facebook:
                // The number is the third-party type code sent to the server with the login token:
                // 16 for Facebook, 17 for Twitter.
                otherBind(16, SHARE_MEDIA.FACEBOOK);
                break;

            case com.zalrorel.winkchat.store2.R.id.twitter:
                otherBind(17, SHARE_MEDIA.TWITTER);
                break;

        }
    }


    private void otherBind(int third_party_type, SHARE_MEDIA share_media) {

        // The server bind starts only after the third-party login hands back a token, name and
        // avatar URL.
        OtherLoginUtil.login(this, share_media, (token, name, headUrl) -> {
            // The request runs on the io scheduler and is observed on the main thread, so
            // onSuccess may set view text directly.
            PostRequest.getPostRequest().bindAccount(third_party_type, token, headUrl, name)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetResult<BindThreeBean>(SettingAccountBindActivity.this) {

                        @Override
                        public void onSuccess(BindThreeBean data) {
                            // Only Facebook and Twitter results update a row, and any other media
                            // falls through without change.
                            switch (share_media) {
                                case FACEBOOK:
                                    facebook.getTvRight().setText(data.getfb());
                                    setItemViewVisibleStatus(facebook, data.getfb());
                                    break;
                                case TWITTER:
                                    twitter.getTvRight().setText(data.twitter);
                                    setItemViewVisibleStatus(twitter, data.twitter);
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
            return null;
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return com.zalrorel.winkchat.R.layout.account_bind;
    }

    /**
     * The right arrow shows only for a null or empty value, marking rows that are still unbound.
     */
    void setItemViewVisibleStatus(SelectView itemView, String value) {

        itemView.findViewById(com.zalrorel.winkchat.store2.R.id.ivRight).setVisibility(TextUtils.isEmpty(value) ? View.VISIBLE : View.GONE);

    }


}
