/*
 * Static change-phone screen: it sets its title, hides the title bar's right content and closes
 * when the back button is tapped.
 */
package com.zalrorel.winkchat.view.settings;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalrorel.winkchat.databinding.SettingChangePhoneBinding;
import com.zalrorel.winkchat.listener.Presenter;
import com.zalrorel.winkchat.view.BaseBindActivity;

public class SettingChangePhoneActivity extends BaseBindActivity<SettingChangePhoneBinding> implements Presenter {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the presenter on both bindings routes title-bar clicks, including back, into
        // onClick.
        mBinding.setPresenter(this);
        mBinding.msgTitleLayout.setPresenter(this);
        init();
    }

    private void init() {

        mBinding.msgTitleLayout.title.setText(com.zalrorel.winkchat.R.string.Wd_ChangeBindPhone);
        mBinding.msgTitleLayout.rightContent.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Back is the only handled id, and other clicks are ignored.
        switch (v.getId()) {
            case com.zalrorel.winkchat.store2.R.id.navi_back:
                finish();
                break;

        }
    }

    @Override
    protected int getLayoutId() {
        return com.zalrorel.winkchat.R.layout.setting_change_phone;
    }
}
