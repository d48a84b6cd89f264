/*
 * Shows video moments in a two-column grid through an LtAdapter. onLtCreateViewHolder sizes each
 * cell from the parent's width. onLtBindViewHolder fills the cell from the moment at that
 * position: the video cover, the uploader's country flag and name, and a click listener on the
 * cover that reports the position to the OnBindingItemClickListener. setMoments swaps the list,
 * and getLtItemCount treats a null list as empty.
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

public class VodMainAdapter extends LtAdapter {

    private Context context;
    private List<Moment.result> moments;
    private final OnBindingItemClickListener clickListener;


    /**
     * Replaces the reference only; the caller must notify the adapter before the grid shows the
     * new list.
     */
    public void setMoments(List<Moment.result> moments) {
        this.moments = moments;
    }

    public VodMainAdapter(Context context, List<Moment.result> moments, OnBindingItemClickListener clickListener) {
        this.context = context;
        this.moments = moments;
        this.clickListener = clickListener;
    }

    public VodMainAdapter(Context context, List<Moment.result> moments, OnBindingItemClickListener clickListener, boolean notItemDraging) {
        super(null);
        this.context = context;
        this.moments = moments;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onLtCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vod_main, parent, false);
        VodMainHolder vodMainHolder = new VodMainHolder(view);
        // The width is half of the parent width minus 16 pixels, and the height keeps a 230:175
        // ratio; a 1080-pixel parent gives (1080 - 16) / 2 = 532 wide and 532 * 230 / 175 = 699
        // tall.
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

                if (moments != null && moments.get(position).getUser() != null) {
                    String cc = moments.get(position).getUser().getCc();
                    // A flag is loaded only for a non-null, non-empty country code.
                    if (cc != null && !"".equals(cc)) {
                        ViewExtendFunKt.loadGq(moTigerHolder.countryFlag, cc, true);
                    }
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

                // The name is set through getName(16), and only when both the user and a name
                // exist.
                if (moments.get(position).getUser() != null && moments.get(position).getUser().getName() != null) {
                    moTigerHolder.tv_name.setText(moments.get(position).getUser().getName(16));
                }
            }
        }
    }

    @Override
    public int getLtItemCount() {
        // A null list reports no items, so binding is never asked to index it.
        if (moments == null) {
            return 0;
        }
        return moments.size();
    }

    class VodMainHolder extends RecyclerView.ViewHolder {
        VipHeadView iconImageView;
        RectShapeImageView imageView;
        TextView tv_name;
        ImageView countryFlag;

        public VodMainHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.vod_main_image);
            tv_name = itemView.findViewById(com.zalrorel.winkchat.store2.R.id.tv_name);
            iconImageView = itemView.findViewById(R.id.icon_photo);
            countryFlag = itemView.findViewById(R.id.countryFlag);
        }
    }
}
