/*
 * Base for the view_user_talking binding; it declares nothing of its own and forwards its
 * constructor arguments to ViewDataBinding.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base type for view_user_talking. The layout binds no variables; the screen finds its views by id.
 */
public abstract class ViewUserTalkingBinding extends ViewDataBinding {

    protected ViewUserTalkingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
