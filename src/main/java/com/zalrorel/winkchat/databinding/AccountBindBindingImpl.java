/*
 * Wires the four clickable rows of account_bind to the presenter and keeps the included title bar
 * bound with this layout. The constructor maps the layout into six slots, slot 1 being the title
 * bar's binding and slots 0 and 2–5 plain views, then gives the rows callbacks numbered 1–4 that
 * all end in _internalCallbackOnClick. Rebinds are driven by mDirtyFlags: invalidateAll sets bit
 * 0x2 and setPresenter bit 0x1, and executeBindings clears them, attaching listeners on 0x2 and
 * always rebinding the title bar.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrorel.winkchat.R;

/**
 * Bound accounts. Phone, email, Facebook and Twitter rows forward their clicks to the presenter.
 */
public class AccountBindBindingImpl extends AccountBindBinding implements com.zalrorel.winkchat.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The title bar is included under the root and takes slot 1.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        // Index 0 is the root holding the include, and {1} is the slot the title bar's binding
        // lands in.
        sIncludes.setIncludes(0, new String[] {"msg_title_layout"}, new int[] {1}, new int[] {R.layout.msg_title_layout});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.view.View mboundView0;
    @NonNull
    private final android.view.View mboundView2;
    @NonNull
    private final android.view.View mboundView3;
    @NonNull
    private final android.view.View mboundView4;
    @NonNull
    private final android.view.View mboundView5;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    public AccountBindBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, indexes 0 to 5, all of which the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AccountBindBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing observable is tracked, which is why onFieldChange has nothing
        // to react to.
        super(bindingComponent, root, 0
            , (com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding) bindings[1]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        // Clearing the tag frees it after mapBindings used it to find the view.
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.view.View) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.view.View) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.view.View) bindings[5];
        this.mboundView5.setTag(null);
        // Tags the root with this binding so it can be found again from the view.
        setRootTag(root);
        // listeners
        mCallback1 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 3);
        mCallback4 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 4);
        // Schedules the first full bind, which is what attaches the row listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all pending bits, including the all-ones start value, with the
                // full-rebind bit.
                mDirtyFlags = 0x2L;
        }
        msgTitleLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The title bar's pending work counts as this binding's own.
        if (msgTitleLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the presenter's id, the same one notifyPropertyChanged uses; any other id returns
        // false.
        if (2 == variableId) {
            setPresenter((com.zalrorel.winkchat.listener.Presenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable com.zalrorel.winkchat.listener.Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x1 changes no view in executeBindings; the pass it requests only rebinds the
            // title bar.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under one lock means a bit set during the pass stays for the next
        // one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The listeners read mPresenter at click time, so they are set on a full rebind only.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView2.setOnClickListener(mCallback1);
            this.mboundView3.setOnClickListener(mCallback2);
            this.mboundView4.setOnClickListener(mCallback3);
            this.mboundView5.setOnClickListener(mCallback4);
        }
        // The title bar is rebound on every pass, whichever bits were set.
        executeBindingsOn(msgTitleLayout);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Every bound view forwards to presenter.onClick, which tells them apart by id.
        // localize variables for thread safety
        // presenter
        com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
        // With no presenter set, clicks do nothing.
        if ((presenter) != (null)) {
            presenter.onClick(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): null
    flag mapping end*/
}
