// Stands in for LtViews' LtDivider (com.lt.ltviewsx, not served): a line of the given size and colour between
// the items of a list, across or down as the list's layout manager runs.
package com.lt.ltviewsx.lt_recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Every item but the adapter's last gets a gap of size pixels below it, or to its right when a
 * LinearLayoutManager runs horizontally, and onDraw paints that gap. Any other layout manager
 * counts as vertical.
 */
public class LtDivider extends RecyclerView.ItemDecoration {
    private final RecyclerView recyclerView;
    private final int size;
    private final Paint paint = new Paint();

    public LtDivider(RecyclerView recyclerView, int size, int color) {
        this.recyclerView = recyclerView;
        this.size = size;
        paint.setColor(color);
    }

    private boolean vertical() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return !(manager instanceof LinearLayoutManager) || ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (vertical()) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            if (vertical()) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
