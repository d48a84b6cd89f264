/*
 * Adapter for the thumbnail strip under the preview pager. It also implements
 * AutoLocateHorizontalView's callback, so the strip can resize its selected item. Each row loads a
 * center-cropped, rounded thumbnail with Glide, and a tap forwards the row's position through
 * ItemClick. setDatas swaps the list and rebinds every row.
 */
package com.zalrorel.winkchat.view.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.AlbumWrapper;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PreviewAlbumBottomListAdapter extends RecyclerView.Adapter<PreviewAlbumBottomListAdapter.ViewHolder>
        implements AutoLocateHorizontalView.IAutoLocateHorizontalView {

    private Context context;
    private List<AlbumWrapper> datas;
    private ItemClick itemClick;
    /**
     * Built once in the constructor and shared by every row: center crop, then 4 dp rounded
     * corners on all sides.
     */
    private MultiTransformation<Bitmap> multi;
    /**
     * Holds the row view inflated most recently, which getItemView returns.
     */
    private View itemView;

    public PreviewAlbumBottomListAdapter(Context context, List<AlbumWrapper> datas) {
        multi = new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCornersTransformation(ScreenUtil.dip2px(context, 4), 0, RoundedCornersTransformation.CornerType.ALL));
        this.context = context;
        this.datas = datas;
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setDatas(List<AlbumWrapper> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public interface ItemClick {
        void onClick(int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.album_preview_bottom, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Uses the same source choice as the activity, except photos load their small URL; for
        // videos the video URL itself is handed to Glide.
        String path = datas.get(position).uploadPath;
        if(TextUtils.isEmpty(path)){
            if(datas.get(position).media.type==1){
                path = datas.get(position).media.photo.getSmall_url();
            }else{
                path = datas.get(position).media.video.getUrl();
            }
        }
        Glide.with(context).load(path).apply(RequestOptions.bitmapTransform(multi)).into(holder.iv);
        // The listener captures the position bound here, and the null check lets rows be tapped
        // before a listener is set.
        holder.root.setOnClickListener((v)->{
            if (itemClick != null) {
                itemClick.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    /**
     * The selected row's image and line are both set to a vWidth square, and the line is shown.
     * Other rows return the image to 50 dp and hide the line; the line's size is left as is while
     * it is hidden.
     */
    @Override
    public void onViewSelected(boolean hasFocus, int pos, RecyclerView.ViewHolder viewHolder, int vWidth) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ViewGroup.LayoutParams ivParams = holder.iv.getLayoutParams();
        ViewGroup.LayoutParams lineParams = holder.line.getLayoutParams();
        if (hasFocus) {
            ivParams.width = vWidth;
            ivParams.height = vWidth;
            lineParams.width = vWidth;
            lineParams.height = vWidth;
            holder.iv.setLayoutParams(ivParams);
            holder.line.setLayoutParams(lineParams);
            holder.line.setVisibility(View.VISIBLE);
        } else {
            ivParams.width = ScreenUtil.dip2px(context, 50);//50为自定义的正常情况下item宽度，可先写死
            ivParams.height = ScreenUtil.dip2px(context, 50);
            holder.iv.setLayoutParams(ivParams);
            holder.line.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches the row's image, selection line and root view, so binding avoids repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv;
        private ImageView line;
        private View root;

        public ViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            iv = (ImageView)itemView.findViewById(com.zalrorel.winkchat.store2.R.id.iv);
            line = (ImageView)itemView.findViewById(com.zalrorel.winkchat.store2.R.id.line);
        }

    }

}
