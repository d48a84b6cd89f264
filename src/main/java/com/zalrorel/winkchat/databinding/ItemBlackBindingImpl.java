/*
 * Binds one list row that shows a friend's name and age and passes row clicks on to a listener.
 * The friend and itemClick variables arrive through setFriend, setItemClick or setVariable; each
 * setter stores the value, sets its bit in mDirtyFlags and requests a rebind. executeBindings then
 * takes and clears the flags. It writes the name and age text only when the friend bit or the
 * full-invalidate bit is set, and it attaches the one click callback only on a full invalidate.
 * The click handler reads the current fields when a click happens, so nothing has to be rewired
 * when they change.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrorel.winkchat.listener.OnBindingItemClickListener;
import com.zalrorel.winkchat.store2.R;

public class ItemBlackBindingImpl extends ItemBlackBinding implements com.zalrorel.winkchat.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views without bound expressions are looked up by resource id into slots 3 to 7 of the
        // bindings array. Slots 0 to 2 hold the root, label and age views, whose tags the
        // constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.friend_item_avater_icon, 3);
        sViewsWithIds.put(R.id.friend_item_country_icon, 4);
        sViewsWithIds.put(R.id.friend_item_man_icon, 5);
        sViewsWithIds.put(R.id.friend_item_woman_icon, 6);
        sViewsWithIds.put(R.id.tvRemove, 7);
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    public ItemBlackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns an 8-entry array, slots 0 to 7. The
        // private constructor casts those entries into the base-class fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemBlackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (com.zalrorel.winkchat.view.iwidget.VipHeadView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        // Clears the tags through which mapBindings found these three views; setRootTag then tags
        // the root with this binding.
        this.friendItemAge.setTag(null);
        this.friendItemLabel.setTag(null);
        this.friendItemRelativeLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 1);
        // Runs after the field initializer, so the all-ones start value of mDirtyFlags is replaced
        // by 0x4. The first pass then sets both texts and the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x4 alone passes both tests in executeBindings (0x4 &
                // 0x5 is nonzero), so it also covers the friend bit.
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
        // Id 4 goes to setFriend and id 3 to setItemClick; any other id returns false and stores
        // nothing. A value of the wrong type for a matched id fails the cast with
        // ClassCastException.
        if (4 == variableId) {
            setFriend((com.zalrorel.winkchat.model.beans.FriendInfo) variable);
        }
        else if (3 == variableId) {
            setItemClick((OnBindingItemClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFriend(@Nullable com.zalrorel.winkchat.model.beans.FriendInfo Friend) {
        this.mFriend = Friend;
        synchronized(this) {
            // Bit 0x1 marks the friend as changed. The lock keeps this OR from interleaving with
            // the read-and-clear in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setItemClick(@Nullable OnBindingItemClickListener ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            // Bit 0x2 is set, but executeBindings tests only 0x5 and 0x4, so a new listener causes
            // a pass that changes no view. Clicks still reach the new listener because the
            // callback reads mItemClick when it fires.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and zeroes the flags in one locked step. A setter that runs during this pass
        // therefore sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copies both variables into locals once, so the whole pass works from one pair of values.
        com.zalrorel.winkchat.model.beans.FriendInfo friend = mFriend;
        OnBindingItemClickListener itemClick = mItemClick;

        java.lang.String friendAgeJavaLangString = null;
        java.lang.String friendNickJavaLangString = null;

        // 0x5 is the friend bit (0x1) plus the full-invalidate bit (0x4). Example: flags of 0x2
        // give 0x2 & 0x5 = 0, so the texts stay as they are.
        if ((dirtyFlags & 0x5L) != 0) {
                int friendAge = 0;

                // A null friend leaves the name null and the age at 0, so the age view shows "0".
                if (friend != null) {
                    // read friend.name
                    friendNickJavaLangString = friend.getName();
                    // read friend.age
                    friendAge = friend.getAge();
                }

                friendAgeJavaLangString = java.lang.String.valueOf(friendAge);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.friendItemAge, friendAgeJavaLangString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.friendItemLabel, friendNickJavaLangString);
        }
        // Only a full invalidate attaches the listener, and the same callback instance is reused
        // on every such pass.
        if ((dirtyFlags & 0x4L) != 0) {

            this.friendItemRelativeLayout.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // friend
        com.zalrorel.winkchat.model.beans.FriendInfo friend = mFriend;
        // itemClick
        OnBindingItemClickListener itemClick = mItemClick;
        // itemClick != null
        boolean itemClickJavaLangObjectNull = false;



        // Only a null listener drops the click; the friend passed on may itself be null.
        itemClickJavaLangObjectNull = (itemClick) != (null);
        if (itemClickJavaLangObjectNull) {


            itemClick.onClicked(callbackArg_0, friend);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): friend
        flag 1 (0x2L): itemClick
        flag 2 (0x4L): null
    flag mapping end*/
}
