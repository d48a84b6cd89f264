/*
 * Gives activity_mygift_list's binding a typed base with no fields of its own; callers hold this
 * type while ActivityMygiftListBindingImpl does the binding work.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base type for activity_mygift_list. The layout binds no variables; the screen finds its views by id.
 */
public abstract class ActivityMygiftListBinding extends ViewDataBinding {

    protected ActivityMygiftListBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
