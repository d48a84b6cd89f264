/*
 * Adds private marks on top of SelectImgAdapter's photo list. privatePaths holds the marked paths,
 * and it stays a subset of getPaths() because deleting a photo also unmarks it. Each bind shows
 * the mark, sets up the delete button and, in edit mode, makes a tap toggle the mark. Every change
 * redraws the list and sends the callback a copy of the marked paths.
 */
package com.zalrorel.winkchat.view.dynamic.adapter;

import android.content.Context;
import android.view.View;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.view.toast.IToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked photos of a post, as SelectImgAdapter, where in private-edit mode a tap marks a photo
 * private (at most maxPrivateSize) instead of previewing it.
 */
public class SelectImgAdapter2 extends SelectImgAdapter {
    private final Context context;
    private final List<String> privatePaths = new ArrayList<>();
    /**
     * Starts at 0, so until it is set, every attempt to mark a photo shows the limit message.
     */
    private int maxPrivateSize;
    private boolean editPrivate;
    private SelectImgCallback callback;

    public SelectImgAdapter2(Context context, int maxSize) {
        super(context, maxSize);
        this.context = context;
    }

    public void setMaxPrivateSize(int maxPrivateSize) {
        this.maxPrivateSize = maxPrivateSize;
    }

    public boolean isEditPrivate() {
        return editPrivate;
    }

    public void setEditPrivate(boolean editPrivate) {
        this.editPrivate = editPrivate;
        // Redraws so that every row is bound again with the tap behaviour of the new mode.
        notifyDataSetChanged();
    }

    public void clearSelect() {
        privatePaths.clear();
        notifyDataSetChanged();
    }

    public void setCallback(SelectImgCallback callback) {
        // Kept here as the subtype, because the extra callbacks exist only on it.
        super.setCallback(callback);
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        View mark = holder.itemView.findViewById(R.id.iv_private);
        // Positions past the last path belong to the add slot, which gets no mark and no listeners
        // here.
        boolean isPhoto = position < getPaths().size();
        mark.setVisibility(isPhoto && privatePaths.contains(getPaths().get(position)) ? View.VISIBLE : View.GONE);
        if (!isPhoto) return;
        String path = getPaths().get(position);
        // Replaces any listener that the base bind set on delete.
        holder.delete.setOnClickListener(view -> {
            getPaths().remove(path);
            privatePaths.remove(path);
            notifyDataSetChanged();
            if (callback != null) {
                callback.onDelete();
                // A copy is sent, so the receiver cannot change privatePaths.
                callback.onItemSetPrivate(new ArrayList<>(privatePaths));
                callback.onDataSizeChange();
            }
        });
        if (editPrivate) {
            holder.img.setOnClickListener(view -> togglePrivate(path));
        }
    }

    private void togglePrivate(String path) {
        if (privatePaths.contains(path)) {
            privatePaths.remove(path);
        } else if (privatePaths.size() < maxPrivateSize) {
            privatePaths.add(path);
        } else {
            IToast.show(context, String.format(context.getString(R.string.AlbumBrowser_FeedSettingPrivateTips), maxPrivateSize));
            return;
        }
        notifyDataSetChanged();
        if (callback != null) callback.onItemSetPrivate(new ArrayList<>(privatePaths));
    }

    public interface SelectImgCallback extends SelectImgAdapter.SelectImgCallback {
        void onItemSetPrivate(List<String> currSelectPrivatePaths);

        void onDataSizeChange();
    }
}
