/*
 * Drives an album grid of photos, videos and pending uploads held as AlbumWrapper entries, capped
 * at maxSize. Outside edit mode the grid always has nine cells. Cells that hold data show the
 * media or upload state, and cells past the end of the list show an upload prompt. In edit mode
 * the cell count equals the list size, and each cell shows the entry that getEditBean returns,
 * which skips entries without media. Taps are reported through Callback, and which method fires
 * depends on the entry's upload-failure flag and the edit state.
 */
package com.zalrorel.winkchat.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.AlbumWrapper;
import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.view.iwidget.AlbumItemView;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public class MyAlbumAdapter extends RecyclerView.Adapter<MyAlbumAdapter.ViewHolder> {
    private Context context;
    private List<AlbumWrapper> datas;
    private int maxSize;
    private int itemHeight;
    private Callback callback;
    private boolean isEdit;
    /**
     * Only swaps the list reference; the grid refreshes once the caller notifies the adapter.
     */
    public void setDatas(List<AlbumWrapper> datas) {
        this.datas = datas;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public MyAlbumAdapter(Context context, List<AlbumWrapper> datas, int maxSize, int itemHeight) {
        this.context = context;
        this.datas = datas;
        this.maxSize = maxSize;
        this.itemHeight = itemHeight;
        // A null list is replaced by an empty one sized for maxSize, so the add methods never see
        // null.
        if (datas == null) {
            this.datas = new ArrayList<>(maxSize);
        }
    }

    public void addItem(AlbumWrapper wrapper) {
        // Adds nothing when wrapper is null or the list already holds maxSize entries.
        if (datas.size() != maxSize && wrapper != null) {
            datas.add(wrapper);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the entry at wrapper.position, which must already exist. Allowed when the list is
     * full, since the size does not change.
     */
    public void setItem(AlbumWrapper wrapper) {
        if (wrapper != null) {
            datas.set(wrapper.position, wrapper);
            notifyDataSetChanged();
        }
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void notifyItemChangedWapper(int index) {
        // Fires only in the nine-cell mode when there are fewer entries than cells, and then
        // refreshes the cell after index; with 3 entries and index 2, position 3 is refreshed. In
        // edit mode the size equals the count, so nothing happens.
        if (datas.size() < this.getItemCount()) {
            notifyItemChanged(index + 1);
        }
    }

    /**
     * 设置编辑状态
     */
    public void setEdit(boolean edit) {
        this.isEdit = edit;
        notifyDataSetChanged();
    }

    public void addItems(List<AlbumWrapper> s) {
        if (s == null) return;
        for (int i = 0; i < s.size(); i++) {
            // Stops at maxSize and drops the rest of s; the adapter is notified even when nothing
            // was added.
            if (datas.size() == maxSize) break;
            datas.add(s.get(i));
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        ((AlbumItemView) view.findViewById(com.zalrorel.winkchat.store2.R.id.album)).setNewStyle(true);
        // Every cell gets the fixed itemHeight passed to the constructor, which overrides the
        // height from the layout.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = itemHeight;
        view.setLayoutParams(lp);
        return new ViewHolder(view);
    }

    /**
     * Returns the index-th entry (counting from zero) that has media, or null when there are fewer
     * such entries. With [A with media, B without, C with media], index 1 returns C: pos becomes 0
     * at A, stays 0 at B and reaches 1 at C.
     */
    public AlbumWrapper getEditBean(int index) {
        int pos = -1;
        for (int i = 0; i < datas.size(); i++) {
            AlbumWrapper albumWrapper = datas.get(i);
            if (albumWrapper != null && albumWrapper.media != null) {
                pos++;
            }
            if (pos == index) {
                return albumWrapper;
            }

        }
        return null;

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlbumWrapper item = null;
        // In edit mode the position is mapped through getEditBean; otherwise getOrNull yields null
        // for the empty cells past the end of the list.
        if (isEdit) {
            item = getEditBean(position);
        } else {
            item=CollectionsKt.getOrNull(datas,position);
        }
        if (item != null && item.uploadFail) {
            // The listeners read getAdapterPosition at tap time rather than the bound position,
            // and they call callback directly, so setCallback must run before the first tap.
            holder.view.setOnClickListener(view -> {
                callback.onSelect(holder.getAdapterPosition());
            });
            // A failed upload also gets a listener on its upload_fail view, reported through
            // onItemClick, while a tap elsewhere on the cell goes to onSelect.
            holder.view.findViewById(R.id.upload_fail).setOnClickListener(view -> {
                callback.onItemClick(holder.getAdapterPosition());
            });
        } else {
            if (isEdit) {
                holder.view.setOnClickListener(view -> {
                    callback.onSelectClick(holder.getAdapterPosition());
                });
            } else {
                holder.view.setOnClickListener(view -> {
                    callback.onSelect(holder.getAdapterPosition());
                });
            }
        }
        // Only the nine-cell mode reaches the upload prompt, because in edit mode the count equals
        // the list size.
        if (datas.size() <= position) {
            holder.view.showUploadAlert();
        } else {
            if (item != null && item.media != null) {
                Media media = item.media;
                String url = "";
                // Type 1 uses the photo's small URL and any other type uses the video URL, both
                // only when photo is present; a non-empty uploadPath then takes precedence over
                // either.
                if (media.photo != null) {
                    if (media.type == 1) {
                        url = media.photo.getSmall_url();
                    } else {
                        if (media.video != null) {
                            url = media.video.getUrl();
                        }
                    }
                }
                if (!TextUtils.isEmpty(item.uploadPath)) {
                    url = item.uploadPath;
                }
                // Type 2 is passed as the video flag.
                holder.view.setAlbumInfo(url, media.isPrivate, media.type == 2);
                holder.view.setEditPrivate(isEdit);

                if (isEdit) {
                    holder.view.isPrivate(item.isSelected);
                }
            } else {
                if (item != null) {
                    // Entries without media show their upload state. The three flags are checked
                    // independently, so more than one can be applied, in this order.
                    if (item.isUploading) {
                        holder.view.setUploadProgress(item.uploadProgress, item.uploadPath);
                    }
                    if (item.uploadFail) {
                        holder.view.uploadFail(item.uploadPath);
                    }
                    if (item.waitUpload) {
                        holder.view.waitUpload(item.uploadPath);
                    }
                    holder.view.setEditPrivate(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Outside edit mode the grid has nine cells regardless of maxSize or the list size.
        return isEdit ? datas.size() : 9;
    }

    public AlbumWrapper getItem(int position) {
        // Indexes the list directly and throws for positions past its end, unlike the getOrNull
        // lookup used when binding.
        return datas.get(position);
    }


    public interface Callback {
        void onSelect(int index);

        void onSelectClick(int index);

        void onItemClick(int index);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AlbumItemView view;

        public ViewHolder(View view) {
            super(view);
            this.view = view.findViewById(com.zalrorel.winkchat.store2.R.id.album);
        }
    }

    /**
     * Returns true only for a cell outside edit mode whose entry holds media; empty cells and
     * pending uploads return false.
     */
    public boolean isMove(int position) {
        if (isEdit) {
            return false;
        } else {
            if (datas.size() <= position) {
                return false;
            }
            return datas.get(position).media != null;
        }
    }
}
