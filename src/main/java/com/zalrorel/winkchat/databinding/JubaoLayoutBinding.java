/*
 * Exposes the RecyclerView that lists report reasons and the presenter field; the subclass
 * implements setPresenter, and getPresenter returns the stored value.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base type for jubao_layout, the list of report reasons, with the presenter variable.
 */
public abstract class JubaoLayoutBinding extends ViewDataBinding {

    public final RecyclerView matchReport;


    // variable values
    @Bindable
    protected com.zalrorel.winkchat.listener.Presenter mPresenter;

    protected JubaoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView matchReport) {
        super(_bindingComponent, _root, _localFieldCount);
        // matchReport is final and fixed here, so it stays the same RecyclerView for the life of
        // the binding.
        this.matchReport = matchReport;
    }
    /**
     * Abstract; getPresenter returns null until a presenter has been stored.
     */
    public abstract void setPresenter(@Nullable com.zalrorel.winkchat.listener.Presenter Presenter);
    @Nullable
    public com.zalrorel.winkchat.listener.Presenter getPresenter() {
        return mPresenter;
    }
}
