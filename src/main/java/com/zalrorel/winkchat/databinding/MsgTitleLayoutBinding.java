/*
 * Exposes the nine views of the shared title bar and the presenter they report to. Other layouts'
 * bindings hold this type as their msgTitleLayout, register it as a contained binding, invalidate
 * it along with themselves and run its pass during their own. The presenter is stored by the
 * subclass through setPresenter and read back with getPresenter.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base type for msg_title_layout, the title bar that other layouts include. Back, title and right
 * content call the presenter.
 */
public abstract class MsgTitleLayoutBinding extends ViewDataBinding {

    public final ImageView ivFriend;
    public final ImageView ivVipLevel;
    public final ImageView naviBack;
    public final LinearLayout rightAddImg;
    public final ImageView rightContent;
    public final RelativeLayout rl;
    public final TextView title;
    public final ImageView titleAvaterView;
    public final TextView tvFriend;


    // variable values
    @Bindable
    protected com.zalrorel.winkchat.listener.Presenter mPresenter;

    /**
     * Every view arrives already found by the subclass, and each is stored once in a final field.
     */
    protected MsgTitleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView ivFriend, ImageView ivVipLevel, ImageView naviBack, LinearLayout rightAddImg
        , ImageView rightContent, RelativeLayout rl, TextView title, ImageView titleAvaterView
        , TextView tvFriend) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivFriend = ivFriend;
        this.ivVipLevel = ivVipLevel;
        this.naviBack = naviBack;
        this.rightAddImg = rightAddImg;
        this.rightContent = rightContent;
        this.rl = rl;
        this.title = title;
        this.titleAvaterView = titleAvaterView;
        this.tvFriend = tvFriend;
    }
    /**
     * Abstract; the including layouts in this document never call it, so the title bar's presenter
     * is whatever its own caller stores.
     */
    public abstract void setPresenter(@Nullable com.zalrorel.winkchat.listener.Presenter Presenter);
    /**
     * Returns mPresenter as last stored, or null before any call to setPresenter.
     */
    @Nullable
    public com.zalrorel.winkchat.listener.Presenter getPresenter() {
        return mPresenter;
    }
}
