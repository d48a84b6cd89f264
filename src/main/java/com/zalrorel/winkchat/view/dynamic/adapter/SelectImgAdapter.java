/*
 * Keeps a list of chosen image paths capped at maxSize and shows each one with a delete button,
 * plus a trailing add tile while below the cap. getItemCount is derived from paths and maxSize,
 * and onBindViewHolder treats the last position as the add tile whenever there are fewer paths
 * than items. The add tile calls onSelect, an image calls onItemClick with its position, and
 * delete removes the path, refreshes, then calls onDelete. Every image loads through Glide with
 * one shared crop-and-round transformation.
 */
package com.zalrorel.winkchat.view.dynamic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 描述:选择图片
 */
public class SelectImgAdapter extends RecyclerView.Adapter<SelectImgAdapter.ViewHolder> {
    /**
     * Built once and reused for every load: center crop first, then corners of radius 10 with zero
     * margin on all four corners.
     */
    private MultiTransformation<Bitmap> multi;
    private Context context;
    private int maxSize;
    private List<String> paths;
    private SelectImgCallback callback;

    public SelectImgAdapter(Context context, int maxSize) {
        this.context = context;
        this.maxSize = maxSize;
        this.paths = new ArrayList<>(maxSize);

        multi = new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL));
    }

    /**
     * Refreshes because getItemCount depends on maxSize, which decides whether the add tile is
     * shown.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        notifyDataSetChanged();
    }

    /**
     * 添加图片后，若恰好等于最大值，会自动移除 添加按钮
     */
    public boolean addImg(String path) {
        // Full means exactly maxSize. For example, with maxSize 9 and 9 paths the call returns
        // false and the list is unchanged.
        if (paths.size() == maxSize) {
            return false;
        }
        paths.add(path);
        return true;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change what the adapter shows.
     */
    public List<String> getPaths() {
        return paths;
    }

    public void setCallback(SelectImgCallback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.select_img_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 加号, 显示规则：未达到最大值时，list末尾总是添加号
        if (paths.size() < getItemCount() && position == getItemCount() - 1) {
            // Holders are recycled between images and the add tile, so the delete listener is
            // cleared. The delete view is hidden with INVISIBLE, which keeps its layout space.
            holder.delete.setOnClickListener(null);
            holder.delete.setVisibility(View.INVISIBLE);
            Glide.with(context).load(R.mipmap.select_def_img_w)
                    .apply(RequestOptions.bitmapTransform(multi)).into(holder.img);
            holder.img.setOnClickListener(view -> {
                if (callback != null) {
                    callback.onSelect();
                }
            });
        }
        // 图片
        else {
            Glide.with(context).load(paths.get(position))
                    .apply(RequestOptions.bitmapTransform(multi)).into(holder.img);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(view -> {
                // Removes by the position captured at bind time, then rebinds every row so
                // remaining items get new positions in their listeners.
                paths.remove(position);
                notifyDataSetChanged();
                if (callback != null) {
                    callback.onDelete();
                }
            });
            holder.img.setOnClickListener(view -> {
                if (callback != null) {
                    callback.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the add tile unless the list is full. For example, 0 paths with
        // maxSize 9 gives 1 item, the add tile alone.
        return paths.size() == maxSize ? maxSize : paths.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public View delete;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(com.zalrorel.winkchat.store2.R.id.img);
            delete = itemView.findViewById(com.zalrorel.winkchat.store2.R.id.delete);
        }
    }

    public interface SelectImgCallback {
        void onSelect();

        void onDelete();

        void onItemClick(int pos);
    }
}
