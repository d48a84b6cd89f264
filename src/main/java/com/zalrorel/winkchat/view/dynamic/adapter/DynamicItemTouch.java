/*
 * Sets the drag rules for the photo grid of SelectImgAdapter2. Every slot past the last path is
 * the add slot; it gets no movement flags and refuses drops. Each drag step swaps two entries in
 * the adapter's own path list.
 */
package com.zalrorel.winkchat.view.dynamic.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

/**
 * Long-press drag reorders the picked photos; the add slot neither moves nor takes a photo's place.
 */
public class DynamicItemTouch extends ItemTouchHelper.Callback {
    private final SelectImgAdapter2 adapter;

    public DynamicItemTouch(SelectImgAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getAdapterPosition() >= adapter.getPaths().size()) return 0;
        // All four directions are allowed, because the photos sit in a grid.
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // The swipe flags are 0, so onSwiped never runs.
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (to >= adapter.getPaths().size()) return false;
        // Each call swaps only these two slots and leaves the others in place. Example: dragging A
        // over C in [A, B, C] gives [C, B, A].
        Collections.swap(adapter.getPaths(), from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /** The rows are bound again, so that each click acts on the position it now shows. */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.notifyDataSetChanged();
    }
}
