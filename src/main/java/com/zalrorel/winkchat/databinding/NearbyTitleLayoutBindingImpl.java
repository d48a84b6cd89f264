/*
 * Concrete binding for the nearby title layout that locates its ten views and binds no data. The
 * root is found through its tag in slot 0 and every other view by resource id in slots 1 to 9, and
 * the private constructor casts them into the base fields. The binding has no variables:
 * setVariable returns true for any id and value without storing anything, and executeBindings only
 * clears the dirty flags.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrorel.winkchat.store2.R;

public class NearbyTitleLayoutBindingImpl extends NearbyTitleLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The ids come from three R classes: store2.R, the app's R, and androidx.media.R for the
        // title. The key is just each field's int value, so a view is found only if that value
        // matches the id it carries in the inflated layout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.navi_back, 1);
        sViewsWithIds.put(androidx.media.R.id.title, 2);
        sViewsWithIds.put(R.id.nearby_head_select, 3);
        sViewsWithIds.put(R.id.select_img, 4);
        sViewsWithIds.put(com.zalrorel.winkchat.R.id.select_label, 5);
        sViewsWithIds.put(R.id.nearby_head_publish, 6);
        sViewsWithIds.put(com.zalrorel.winkchat.R.id.release_img, 7);
        sViewsWithIds.put(com.zalrorel.winkchat.R.id.release_label, 8);
        sViewsWithIds.put(com.zalrorel.winkchat.R.id.vLine1, 9);
    }

    public NearbyTitleLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots, 0 to 9, one per view the base class holds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private NearbyTitleLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[9]
            );
        // Only the root has a tag to clear; every other view was found by id.
        this.rl.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the sole flag. Only invalidateAll sets it, and the next pass clears it.
                mDirtyFlags = 0x1L;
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
            // Discards the value and reports every id as accepted, including ids no variable of
            // this layout uses.
            return true;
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
            // There is nothing to write to views. The pass only resets the flags so that
            // hasPendingBindings turns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
