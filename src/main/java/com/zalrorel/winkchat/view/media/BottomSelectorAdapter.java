/*
 * Adapts a list of title strings to a RecyclerView of text items and reports taps by position
 * through an optional ItemClick. It also hands the most recently inflated item view to
 * AutoLocateHorizontalView through the IAutoLocateHorizontalView interface.
 */
package com.zalrorel.winkchat.view.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView;

import java.util.List;

public class BottomSelectorAdapter extends RecyclerView.Adapter<BottomSelectorAdapter.ViewHolder> implements AutoLocateHorizontalView.IAutoLocateHorizontalView {

    private List<String> titles;
    private ItemClick itemClick;

    /**
     * Overwritten on every onCreateViewHolder call, so it holds the most recently inflated item,
     * not the view of any particular position.
     */
    private View itemView;
    private Context context;

    public BottomSelectorAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.camera_bottom_selector_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.content.setText(titles.get(position));
        // The lambda captures the position given at bind time, and that index is what gets
        // reported on click.
        holder.itemView.setOnClickListener(v -> {
            if (itemClick != null)
                itemClick.onClick(position);
        });
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list through the stored reference, so later changes to that list show
        // up after a notify call.
        return titles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(com.zalrorel.winkchat.store2.R.id.tv);
        }
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public void onViewSelected(boolean isSelected, int pos, RecyclerView.ViewHolder holder, int distance) {

    }

    public interface ItemClick {
        void onClick(int position);
    }
}
