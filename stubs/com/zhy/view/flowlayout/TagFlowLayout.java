// Stands in for flowlayout's TagFlowLayout (com.zhy.view.flowlayout, not served): a FlowLayout of an adapter's
// tags where one tag at a time can be selected. A tap selects the tag (dropping the one selected before), or clears
// it when it was selected, then is reported to the OnTagClickListener, which reads the new selection; a selected
// tag's view is in the selected state.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> mAdapter;
    private OnTagClickListener onTagClickListener;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter<?> getAdapter() {
        return mAdapter;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter<?> adapter) {
        mAdapter = adapter;
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = ((TagAdapter<Object>) adapter).getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(v -> {
                toggle(position);
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, position, this);
                }
            });
            addView(tag);
        }
    }

    private void toggle(int position) {
        boolean wasSelected = selected.contains(position);
        for (Integer old : selected) {
            getChildAt(old).setSelected(false);
        }
        selected.clear();
        if (!wasSelected) {
            selected.add(position);
            getChildAt(position).setSelected(true);
        }
    }

    public Set<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
