/*
 * Shows video moments with their view and like counts in a two-column grid through an LtAdapter.
 * Cells are sized from the parent width when they are created. Binding fills each cell with the
 * video cover and both counters, and sets a cover click listener that passes the position to the
 * OnBindingItemClickListener. setMoments swaps the backing list, and getLtItemCount treats null as
 * empty.
 */
package com.zalrorel.winkchat.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.OnBindingItemClickListener;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.iwidget.RectShapeImageView;
import com.zalrorel.winkchat.view.iwidget.VipHeadView;
import com.lt.ltviewsx.lt_recyclerview.LtAdapter;

import java.util.List;

public class VodUserInfoAdapter extends LtAdapter {

    private Context context;
    private List<Moment.result> moments;
    private final OnBindingItemClickListener clickListener;


    /**
     * Replaces the reference only; the caller must notify the adapter for the grid to refresh.
     */
    public void setMoments(List<Moment.result> moments) {
        this.moments = moments;
    }

    public VodUserInfoAdapter(Context context, List<Moment.result> moments, OnBindingItemClickListener clickListener) {
        super(null);
        this.context = context;
        this.moments = moments;
        this.clickListener = clickListener;
    }



    @Override
    public RecyclerView.ViewHolder onLtCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_userinfo_main, parent, false);
        VodMainHolder vodMainHolder = new VodMainHolder(view);
        // Half of the parent width minus 16 pixels, with a 230:175 height ratio; a 1080-pixel
        // parent gives cells 532 wide and 699 tall.
        float width = (parent.getWidth() - 16) / 2;
        ViewGroup.LayoutParams layoutParams = vodMainHolder.itemView.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) (width * 230 / 175);
        return vodMainHolder;
    }

    @Override
    public void onLtBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final VodMainHolder moTigerHolder = (VodMainHolder) holder;
        if (moments != null) {
            if (moTigerHolder != null) {
                // The cover is loaded only when both the video and its cover exist.
                if (moments.get(position).getVideo() != null && moments.get(position).getVideo().getCover() != null) {
                    ViewExtendFunKt.loadUrlNew(moTigerHolder.imageView, moments.get(position).getVideo().getCover().getBig_url());
                }

                // The listener captures the position from this bind, and a null listener makes the
                // tap do nothing.
                moTigerHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClicked(v, position);
                        }
                    }
                });

                if (moments.get(position) != null) {
                    // Concatenating with an empty string turns the int into text; setText with a
                    // bare int would treat it as a string resource id.
                    int views = moments.get(position).getViews();
                    moTigerHolder.tv_seeNum.setText(""+views);
                }

                if (moments.get(position) != null) {
                    // Likes is already a String and goes through the same concatenation before
                    // display.
                    String likes = moments.get(position).getLikes();
                    moTigerHolder.tv_likeNum.setText(""+likes);
                }

            }
        }
    }

    @Override
    public int getLtItemCount() {
        // A null list reports no items, so binding is never asked to index it.
        if(moments == null){
            return 0;
        }
        return moments.size();
    }

    class VodMainHolder extends RecyclerView.ViewHolder {
        VipHeadView iconImageView;
        RectShapeImageView imageView;
        TextView tv_name;
        TextView tv_seeNum;
        TextView tv_likeNum;
        ImageView countryFlag;

        public VodMainHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.vod_main_image);
            tv_name = itemView.findViewById(com.zalrorel.winkchat.store2.R.id.tv_name);
            iconImageView = itemView.findViewById(R.id.icon_photo);
            countryFlag = itemView.findViewById(R.id.countryFlag);
            tv_seeNum = itemView.findViewById(R.id.tv_seeNum);
            tv_likeNum = itemView.findViewById(R.id.tv_likeNum);
        }
    }
}
