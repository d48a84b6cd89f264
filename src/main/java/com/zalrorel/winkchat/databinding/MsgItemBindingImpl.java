/*
 * Concrete binding for the message row that maps the root LinearLayout and the time TextView and
 * stores the msg and itemClick variables. Neither setter marks a dirty bit or requests a rebind,
 * and executeBindings only reads and clears mDirtyFlags. As a result, no variable value is written
 * to any view here. The one pass scheduled by the constructor's invalidateAll empties the flags,
 * and after that hasPendingBindings returns false.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrorel.winkchat.store2.R;

public class MsgItemBindingImpl extends MsgItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The time text is found by id into slot 1. Slot 0 is the root, whose tag the constructor
        // clears.
        sViewsWithIds.put(R.id.p2p_msg_time_text, 1);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public MsgItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 for the root and 1 for the time text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private MsgItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value keeps hasPendingBindings true until the next executeBindings
                // resets it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 goes to setItemClick and id 1 to setMsg; other ids return false and store nothing.
        if (3 == variableId) {
            setItemClick((com.zalrorel.winkchat.listener.OnBindingItemClickListener) variable);
        }
        else if (1 == variableId) {
            setMsg((com.zalrorel.winkchat.model.beans.Msg) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemClick(@Nullable com.zalrorel.winkchat.listener.OnBindingItemClickListener ItemClick) {
        // Only stores the value. There is no flag and no rebind, so changing it never triggers a
        // pass.
        this.mItemClick = ItemClick;
    }
    @Override
    public void setMsg(@Nullable com.zalrorel.winkchat.model.beans.Msg Msg) {
        this.mMsg = Msg;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
