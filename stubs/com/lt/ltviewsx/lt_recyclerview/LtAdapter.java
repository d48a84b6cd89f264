// Stands in for LtViews' LtAdapter (com.lt.ltviewsx, not served): an adapter that puts head views before the
// subclass's items and, while LTRecyclerView can load more, its bottom view after them; it tells its
// OnNoItemListeners after each change whether it is empty.
package com.lt.ltviewsx.lt_recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lt.ltviewsx.lt_listener.OnNoItemListener;

import java.util.ArrayList;
import java.util.List;

public abstract class LtAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View types of the head views (one each) and of the bottom view, below any type a subclass uses. */
    private static final int TYPE_BOTTOM = Integer.MIN_VALUE;
    private static final int TYPE_HEAD = Integer.MIN_VALUE + 1;

    private final List<View> heads = new ArrayList<>();
    private final View bottomView;
    private boolean showBottomView;
    private boolean headsIsItem = true;
    private boolean tailsIsItem = true;
    private final List<OnNoItemListener> noItemListeners = new ArrayList<>();

    public LtAdapter() {
        this(null);
    }

    public LtAdapter(View bottomView) {
        this.bottomView = bottomView;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                dispatchNoItem();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                dispatchNoItem();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                dispatchNoItem();
            }
        });
    }

    public abstract VH onLtCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onLtBindViewHolder(VH holder, int position);

    public abstract int getLtItemCount();

    public int getLtItemViewType(int position) {
        return 0;
    }

    public LtAdapter<VH> addHeadView(View view) {
        heads.add(view);
        notifyDataSetChanged();
        return this;
    }

    public void removeHeadView(int index) {
        heads.remove(index);
        notifyDataSetChanged();
    }

    /** The head views, in order. */
    public List<View> getHeadList() {
        return heads;
    }

    /** Whether head views count as items when deciding that the list is empty. */
    public void setHeadsIsItem(boolean headsIsItem) {
        this.headsIsItem = headsIsItem;
    }

    /** Whether the bottom view counts as an item when deciding that the list is empty. */
    public void setTailsIsItem(boolean tailsIsItem) {
        this.tailsIsItem = tailsIsItem;
    }

    public void setOnNoItemListener(OnNoItemListener listener) {
        noItemListeners.clear();
        noItemListeners.add(listener);
    }

    public void addOnNoItemListener(OnNoItemListener listener) {
        noItemListeners.add(listener);
    }

    void setShowBottomView(boolean show) {
        if (bottomView != null && show != showBottomView) {
            showBottomView = show;
            notifyDataSetChanged();
        }
    }

    private boolean bottomShown() {
        return bottomView != null && showBottomView;
    }

    boolean hasNoItem() {
        return getLtItemCount() + (headsIsItem ? heads.size() : 0) + (tailsIsItem && bottomShown() ? 1 : 0) == 0;
    }

    /** Head views and the bottom view take a whole row of a grid. */
    boolean isFullSpan(int position) {
        int type = getItemViewType(position);
        return type == TYPE_BOTTOM || (type >= TYPE_HEAD && type < TYPE_HEAD + heads.size());
    }

    private void dispatchNoItem() {
        boolean empty = hasNoItem();
        for (OnNoItemListener listener : new ArrayList<>(noItemListeners)) {
            if (empty) {
                listener.noItem();
            } else {
                listener.haveItem();
            }
        }
    }

    @Override
    public int getItemCount() {
        return heads.size() + getLtItemCount() + (bottomShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < heads.size()) {
            return TYPE_HEAD + position;
        }
        if (position - heads.size() >= getLtItemCount()) {
            return TYPE_BOTTOM;
        }
        return getLtItemViewType(position - heads.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BOTTOM) {
            return new RecyclerView.ViewHolder(bottomView) {
            };
        }
        if (viewType >= TYPE_HEAD && viewType < TYPE_HEAD + heads.size()) {
            return new RecyclerView.ViewHolder(heads.get(viewType - TYPE_HEAD)) {
            };
        }
        return onLtCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type != TYPE_BOTTOM && !(type >= TYPE_HEAD && type < TYPE_HEAD + heads.size())) {
            onLtBindViewHolder((VH) holder, position - heads.size());
        }
    }
}
