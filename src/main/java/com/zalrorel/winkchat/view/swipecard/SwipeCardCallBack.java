/*
 * Drives the swipe gestures of a card stack through ItemTouchHelper. Swiping is allowed in all
 * four directions and dragging is turned off. While a finger moves a card, onChildDraw tilts and
 * shrinks it and shows a direction icon whose opacity grows with distance, and it resets all of
 * these once the card is released. A completed swipe is reported to the SwipeChangeListener with
 * the last element of the shared data list, the holder and its active number. Removing the card
 * from the list is left to the listener.
 */
package com.zalrorel.winkchat.view.swipecard;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.model.beans.User;

import java.util.List;

public class SwipeCardCallBack extends ItemTouchHelper.SimpleCallback {
    private List<User> mDatas;
    private MeetAdapter adapter;
    private SwipeChangeListener swipeChange;

    public SwipeCardCallBack(List<User> datas, MeetAdapter adapter, RecyclerView recyclerView, SwipeChangeListener listener) {
        // Drag directions are 0 and swipe directions are all four, so a card can only be flung
        // out, never reordered.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        mDatas = datas;
        this.adapter = adapter;
        this.swipeChange = listener;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        MeetAdapter.UniversalViewHolder viewHolder1 = (MeetAdapter.UniversalViewHolder)viewHolder;
        int toStrong = viewHolder1.getActiveNum();
        // The last list element is reported as the top card because SwipeCardLayoutManager adds
        // positions in ascending order, which draws the highest position on top.
        swipeChange.onMoveOut(mDatas.get(mDatas.size()-1), viewHolder1,toStrong);

    }


    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.2f;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        // The ratio caps at 1 only for rightward swipes. For dX=360 it is 0.5, which gives a
        // rotation of 11.25 degrees and a scale of 0.875.
        float ratio = Math.min(dX/720f, 1);
        //滑动角度
        MeetAdapter.UniversalViewHolder viewHolder1 = (MeetAdapter.UniversalViewHolder)viewHolder;
        viewHolder1.itemView.setRotation(ratio*45/2);
        //卡片缩放
        float scale = 1- Math.abs(ratio)/4;
        viewHolder1.itemView.setScaleX(scale);
        viewHolder1.itemView.setScaleY(scale);
        //设置颜色
        float popAlpha = Math.abs(dX)/200;
        popAlpha = popAlpha>1?1:popAlpha;
        // While the finger is down the icon code follows direction: 2 for right, 1 for left and 0
        // for a purely vertical move.
        if(isCurrentlyActive){
            if(dX>0){
                viewHolder1.showIcon( 2,popAlpha);
            }else if(dX<0){
                viewHolder1.showIcon( 1,popAlpha);
            }else{
                viewHolder1.showIcon( 0,popAlpha);
            }
        }else{
            // After release, the rotation, scale and icon reset so that a card settling back or
            // being recycled does not keep the swipe styling.
            viewHolder1.itemView.setRotation(0);
            viewHolder1.showIcon( -1);
            viewHolder1.itemView.setScaleX(1f);
            viewHolder1.itemView.setScaleY(1f);
        }


    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return super.canDropOver(recyclerView, current, target);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return super.isItemViewSwipeEnabled();
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return super.getSwipeEscapeVelocity(defaultValue);
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        return super.getSwipeVelocityThreshold(defaultValue);
    }

    /**
     * Called once per completed swipe with the top card's data, its holder and that holder's
     * active number.
     */
    public interface SwipeChangeListener{
        void onMoveOut(User topData, MeetAdapter.UniversalViewHolder viewHolder, int toStrong);
    }
}
