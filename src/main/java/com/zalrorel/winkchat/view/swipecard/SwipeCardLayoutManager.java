/*
 * Stacks up to the last three adapter items as centered cards, one over another. Each card one
 * step lower in the stack is drawn 3% smaller, and the highest position is added last so it draws
 * on top. Every layout pass scraps all views and rebuilds the stack.
 */
package com.zalrorel.winkchat.view.swipecard;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeCardLayoutManager extends RecyclerView.LayoutManager {
    public static int MAX_SHOW_COUNT = 4;
    public static float SCALE_GAP = 0.05f;


    Context context;
    /**
     * It starts as the lowest laid-out position, and the loop overwrites it on every pass. After a
     * layout it therefore holds itemCount-1, or stays 0 when there are no items.
     */
    public  int bottomPosition;
    public SwipeCardLayoutManager(Context context) {

    }



    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    /**
     * 在 RecycleView.layout 的时候进行调用
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Scrapping first lets every pass re-add the cards in ascending order, which keeps the top
        // card drawn last.
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();

        // With 5 items the loop lays out positions 2, 3 and 4, and with 2 items it lays out
        // positions 0 and 1.
        if(itemCount<3){
            bottomPosition = 0;
        } else{
            bottomPosition = itemCount-3;
        }

        //只布局最上面的3张卡片
        for(int position=bottomPosition;position<itemCount;position++){

            View view = recycler.getViewForPosition(position);
            // With 5 items, position 4 gets scale 1, position 3 gets 0.97 and position 2 gets
            // 0.94.
            float scale = 1-(itemCount-1-position)*0.03f;
            view.setScaleX(scale);
            view.setScaleY(scale);
            addView(view);

            //通知测量视图大小
            measureChildWithMargins(view,0,0);
            int widthSpace = getWidth()-getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight()-getDecoratedMeasuredHeight(view);

            //居中
            int x = widthSpace / 2;
            int y = heightSpace / 2;
            //布局
            layoutDecorated(view, x, y,
                    x + getDecoratedMeasuredWidth(view),
                    y + getDecoratedMeasuredHeight(view));
            bottomPosition = position;
        }
    }
}
