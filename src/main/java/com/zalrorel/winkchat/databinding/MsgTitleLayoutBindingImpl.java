/*
 * Binds a title bar whose back button, title text and right-hand area all forward clicks to one
 * presenter. The constructor creates three click callbacks with source ids 1, 2 and 3 and
 * schedules a full pass; executeBindings attaches them only when the full-invalidate bit 0x2 is
 * set. setPresenter stores the presenter and sets bit 0x1, but no view depends on that bit because
 * each click reads mPresenter when it fires. _internalCallbackOnClick hands the clicked view to
 * presenter.onClick, so the presenter tells the three sources apart by view.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrorel.winkchat.R;

public class MsgTitleLayoutBindingImpl extends MsgTitleLayoutBinding implements com.zalrorel.winkchat.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views found by id land in slots 4 to 8. Slots 0 to 3 hold the root and the three
        // clickable views, whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_avater_view, 4);
        sViewsWithIds.put(R.id.ivVipLevel, 5);
        sViewsWithIds.put(R.id.right_add_img, 6);
        // These two ids come from com.zalrorel.winkchat.store2.R and the rest from
        // com.zalrorel.winkchat.R. Only the numeric id matters to the lookup.
        sViewsWithIds.put(com.zalrorel.winkchat.store2.R.id.ivFriend, 7);
        sViewsWithIds.put(com.zalrorel.winkchat.store2.R.id.tvFriend, 8);
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback23;
    @Nullable
    private final android.view.View.OnClickListener mCallback24;
    @Nullable
    private final android.view.View.OnClickListener mCallback22;

    public MsgTitleLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots, 0 to 8, which covers the highest id-mapped slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private MsgTitleLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[8]
            );
        this.naviBack.setTag(null);
        this.rightContent.setTag(null);
        this.rl.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback23 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 2);
        mCallback24 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 3);
        mCallback22 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A full invalidate sets only 0x2, which is the bit that attaches the listeners.
                mDirtyFlags = 0x2L;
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
        // Only id 2 is accepted; any other id returns false.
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
            // Example: setPresenter alone leaves the flags at 0x1, and 0x1 & 0x2 = 0, so the pass
            // it triggers leaves every view as it is.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;

        // Right after construction the flags are 0x2, so the test passes and all three listeners
        // are set. Passes caused only by setPresenter skip this block.
        if ((dirtyFlags & 0x2L) != 0) {

            this.naviBack.setOnClickListener(mCallback22);
            this.rightContent.setOnClickListener(mCallback24);
            this.title.setOnClickListener(mCallback23);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // navi back, title and right content all forward to the presenter
            case 1:
            case 2:
            case 3: {
                // localize variables for thread safety
                // presenter
                com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;



                // A click that arrives before any presenter is set is dropped.
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    // The clicked view is the only thing passed on, and it is how the presenter
                    // distinguishes back, title and right content.
                    presenter.onClick(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): null
    flag mapping end*/
}
