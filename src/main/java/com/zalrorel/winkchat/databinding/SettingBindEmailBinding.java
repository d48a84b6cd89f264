/*
 * Abstract binding for the setting_bind_email layout. It holds two EditText inputs, a send-code
 * TextView, a RelativeLayout and the included MsgTitleLayoutBinding, plus one bindable presenter
 * variable whose setter a subclass must supply. The constructor stores the views and registers the
 * included title binding as a child of this one. Static inflate and bind methods create or wrap
 * the layout, and the overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.zalrorel.winkchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;

public abstract class SettingBindEmailBinding extends ViewDataBinding {

    public final RelativeLayout bindphoneNext;
    public final EditText etCode;
    public final EditText etEmail;
    public final MsgTitleLayoutBinding msgTitleLayout;
    public final TextView tvSendCode;


    // variable values
    @Bindable
    protected com.zalrorel.winkchat.listener.Presenter mPresenter;

    protected SettingBindEmailBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout bindphoneNext, EditText etCode, EditText etEmail
        , MsgTitleLayoutBinding msgTitleLayout, TextView tvSendCode) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bindphoneNext = bindphoneNext;
        this.etCode = etCode;
        this.etEmail = etEmail;
        this.msgTitleLayout = msgTitleLayout;
        // Makes this binding the container of the title binding, so the title's rebind requests go
        // up through this binding. This call has to follow the field assignment it reads.
        setContainedBinding(this.msgTitleLayout);
        this.tvSendCode = tvSendCode;
    }
    public abstract void setPresenter(@Nullable com.zalrorel.winkchat.listener.Presenter Presenter);
    @Nullable
    public com.zalrorel.winkchat.listener.Presenter getPresenter() {
        return mPresenter;
    }

    @NonNull
    public static SettingBindEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static SettingBindEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Every inflate overload ends here or in the two-argument form below, the only places that
        // name the layout id.
        return (SettingBindEmailBinding)inflateInternal(inflater, R.layout.setting_bind_email, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SettingBindEmailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static SettingBindEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Null parent and no attach, so the root comes back detached.
        return (SettingBindEmailBinding)inflateInternal(inflater, R.layout.setting_bind_email, null, false, bindingComponent);
    }
    @NonNull
    public static SettingBindEmailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static SettingBindEmailBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps an existing view. The cast assumes the view was inflated from setting_bind_email.
        return (SettingBindEmailBinding)bind(bindingComponent, view, R.layout.setting_bind_email);
    }
}
