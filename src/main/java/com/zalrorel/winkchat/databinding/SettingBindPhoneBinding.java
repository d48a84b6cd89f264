/*
 * Holds the included title bar binding and the presenter field for the bind-phone layout, and
 * leaves setPresenter to the subclass so it can mark its own dirty bits.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base type for setting_bind_phone. It holds the title bar as its own MsgTitleLayoutBinding and the presenter that the clickable rows call.
 */
public abstract class SettingBindPhoneBinding extends ViewDataBinding {

    public final MsgTitleLayoutBinding msgTitleLayout;


    // variable values
    @Bindable
    protected com.zalrorel.winkchat.listener.Presenter mPresenter;

    protected SettingBindPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MsgTitleLayoutBinding msgTitleLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.msgTitleLayout = msgTitleLayout;
        // Registering the title bar as a contained binding routes its rebind requests through this
        // binding, so both run in one pass.
        setContainedBinding(this.msgTitleLayout);
    }
    public abstract void setPresenter(@Nullable com.zalrorel.winkchat.listener.Presenter Presenter);
    @Nullable
    public com.zalrorel.winkchat.listener.Presenter getPresenter() {
        return mPresenter;
    }
}
