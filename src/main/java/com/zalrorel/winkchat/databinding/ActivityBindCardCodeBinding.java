/*
 * Gives activity_bind_card_code's binding a typed base with no fields of its own; callers hold
 * this type while ActivityBindCardCodeBindingImpl does the binding work.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base type for activity_bind_card_code. The layout binds no variables; the screen finds its views by id.
 */
public abstract class ActivityBindCardCodeBinding extends ViewDataBinding {

    protected ActivityBindCardCodeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
