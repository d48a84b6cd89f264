/*
 * Declares the abstract binding for the msg_item layout. It holds the time TextView and two
 * bindable variables, the message and the click listener, whose setters a subclass must supply.
 * Static inflate and bind methods create or attach an instance. The overloads without a component
 * pass DataBindingUtil.getDefaultComponent() on to the deprecated ones, which cast the result of
 * inflateInternal or bind to this type.
 */
package com.zalrorel.winkchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;

public abstract class MsgItemBinding extends ViewDataBinding {

    public final TextView p2pMsgTimeText;


    // variable values
    @Bindable
    protected com.zalrorel.winkchat.model.beans.Msg mMsg;

    @Bindable
    protected com.zalrorel.winkchat.listener.OnBindingItemClickListener mItemClick;

    protected MsgItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView p2pMsgTimeText) {
        // _localFieldCount goes straight to ViewDataBinding, which uses it to size its tracking of
        // observable fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.p2pMsgTimeText = p2pMsgTimeText;
    }
    public abstract void setMsg(@Nullable com.zalrorel.winkchat.model.beans.Msg Msg);
    @Nullable
    public com.zalrorel.winkchat.model.beans.Msg getMsg() {
        return mMsg;
    }

    public abstract void setItemClick(@Nullable com.zalrorel.winkchat.listener.OnBindingItemClickListener ItemClick);
    @Nullable
    public com.zalrorel.winkchat.listener.OnBindingItemClickListener getItemClick() {
        return mItemClick;
    }

    @NonNull
    public static MsgItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component; this and the other component-free overloads all
        // end in the deprecated overloads that name R.layout.msg_item.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MsgItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (MsgItemBinding)inflateInternal(inflater, R.layout.msg_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MsgItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MsgItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes a null parent and attachToRoot false, so the root view comes back unattached and
        // takes no layout params from a parent.
        return (MsgItemBinding)inflateInternal(inflater, R.layout.msg_item, null, false, bindingComponent);
    }
    @NonNull
    public static MsgItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MsgItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps a view that is already inflated instead of inflating a new one. The view must come
        // from msg_item for the cast to hold.
        return (MsgItemBinding)bind(bindingComponent, view, R.layout.msg_item);
    }
}
