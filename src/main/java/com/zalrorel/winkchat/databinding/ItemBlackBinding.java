/*
 * Exposes the views of one blocked-list row together with the two values a row binds: the friend
 * shown and the listener for item clicks. The subclass finds the views and passes them in, and
 * these final fields keep them for the life of the binding. Setting friend or itemClick goes
 * through the abstract setters, while the getters only return the protected fields the subclass
 * writes.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.view.iwidget.VipHeadView;

/**
 * Base type for item_black, one row of a friend list, with the friend and itemClick variables.
 */
public abstract class ItemBlackBinding extends ViewDataBinding {

    /**
     * These fields are final and assigned once, in the constructor, from the views the subclass
     * passed in.
     */
    public final TextView friendItemAge;
    public final VipHeadView friendItemAvaterIcon;
    public final ImageView friendItemCountryIcon;
    public final TextView friendItemLabel;
    public final ImageView friendItemManIcon;
    public final RelativeLayout friendItemRelativeLayout;
    public final ImageView friendItemWomanIcon;
    public final TextView tvRemove;


    // variable values
    @Bindable
    protected com.zalrorel.winkchat.model.beans.FriendInfo mFriend;

    @Bindable
    protected com.zalrorel.winkchat.listener.OnBindingItemClickListener mItemClick;

    /**
     * Unlike the title-bar layouts, no child binding is registered here with setContainedBinding.
     */
    protected ItemBlackBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView friendItemAge, VipHeadView friendItemAvaterIcon, ImageView friendItemCountryIcon
        , TextView friendItemLabel, ImageView friendItemManIcon, RelativeLayout friendItemRelativeLayout
        , ImageView friendItemWomanIcon, TextView tvRemove) {
        super(_bindingComponent, _root, _localFieldCount);
        this.friendItemAge = friendItemAge;
        this.friendItemAvaterIcon = friendItemAvaterIcon;
        this.friendItemCountryIcon = friendItemCountryIcon;
        this.friendItemLabel = friendItemLabel;
        this.friendItemManIcon = friendItemManIcon;
        this.friendItemRelativeLayout = friendItemRelativeLayout;
        this.friendItemWomanIcon = friendItemWomanIcon;
        this.tvRemove = tvRemove;
    }
    /**
     * Abstract; getFriend returns mFriend, which is null until a friend is stored.
     */
    public abstract void setFriend(@Nullable com.zalrorel.winkchat.model.beans.FriendInfo Friend);
    @Nullable
    public com.zalrorel.winkchat.model.beans.FriendInfo getFriend() {
        return mFriend;
    }

    /**
     * Abstract; getItemClick returns mItemClick, which stays null until a listener is stored.
     */
    public abstract void setItemClick(@Nullable com.zalrorel.winkchat.listener.OnBindingItemClickListener ItemClick);
    @Nullable
    public com.zalrorel.winkchat.listener.OnBindingItemClickListener getItemClick() {
        return mItemClick;
    }
}
