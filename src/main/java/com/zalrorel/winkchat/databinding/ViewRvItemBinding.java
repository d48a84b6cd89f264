/*
 * Base for the view_rv_item binding; it adds no fields or variables and only passes its arguments
 * on to ViewDataBinding.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base type for view_rv_item. The layout binds no variables; the screen finds its views by id.
 */
public abstract class ViewRvItemBinding extends ViewDataBinding {

    protected ViewRvItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
