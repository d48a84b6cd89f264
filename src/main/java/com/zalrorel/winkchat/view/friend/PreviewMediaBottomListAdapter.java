/*
 * Backs the thumbnail strip under the media preview: each item loads a center-cropped, rounded
 * image and shows a lock overlay for private locked media. onBindViewHolder records, per position,
 * a "refresh-<id>" key and the holder bound there. A String posted on RxBus2 that matches a key
 * hides that holder's overlay. AutoLocateHorizontalView calls onViewSelected to enlarge the
 * selected thumbnail and show its frame line, and thumbnail clicks are passed to the registered
 * ItemClick with the item's position.
 */
package com.zalrorel.winkchat.view.friend;

import android.app.Activity;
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
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PreviewMediaBottomListAdapter extends RecyclerView.Adapter<PreviewMediaBottomListAdapter.ViewHolder> implements AutoLocateHorizontalView.IAutoLocateHorizontalView {
    private Context context;
    private List<Media> datas;
    private MultiTransformation<Bitmap> multi;
    private View itemView;
    private ItemClick itemClick;
    /**
     * Parallel lists indexed by adapter position: keys[i] is the bus key and views[i] the holder
     * last bound at i, with null for positions not yet bound.
     */
    private List<String> keys = new ArrayList<>();
    private List<ViewHolder> views = new ArrayList<>();
    private MultiTransformation<Bitmap> multi2;

    public PreviewMediaBottomListAdapter( Context context, List<Media> datas) {
        // Center crop runs first, then all four corners are rounded with a 4 dp radius and no
        // margin.
        multi = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(ScreenUtil.dip2px(context, 4), 0, RoundedCornersTransformation.CornerType.ALL));
        this.context = context;
        this.datas = datas;
        // Hide the lock overlay of the item whose "refresh-<id>" key is posted on the bus. The
        // subscription is handed to the activity, which disposes it when it is destroyed.
        RxBus2.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (context instanceof INetObserver) {
                            ((INetObserver) context).add(d);
                        }
                    }

                    @Override
                    public void onNext(String s) {
                        // Messages arriving after the activity is destroyed are dropped before any
                        // view is touched.
                        if (context == null || ((Activity)context).isDestroyed()){
                            return;
                        }
                        // Example: with items of ids 7 and 9 bound at 0 and 1, the message
                        // "refresh-9" finds index 1 and hides that holder's overlay; any other
                        // string gives -1 and is ignored.
                        int index = keys.indexOf(s);
                        if (index >= 0 && views.size() > index) {
                            if(views.get(index)!=null) {
                                views.get(index).iv_mh.setVisibility(View.GONE);
                                PreviewMediaBottomListAdapter.this.notifyDataSetChanged();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setDatas(List<Media> datas) {
        // Both lists are cleared so old keys stop matching bus messages; they fill again as the
        // new items are bound.
        views.clear();
        this.datas = datas;
        notifyDataSetChanged();
        keys.clear();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.album_preview_bottom, parent, false);


        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Pads both lists with nulls up to position; binding position 3 first on empty lists adds
        // four entries and then fills index 3.
        while (keys.size() <= position) {
            keys.add(null);
            views.add(null);
        }
        keys.set(position,"refresh-"+datas.get(position).id);
        views.set(position,holder);

        // Photos use the small URL and videos the video URL; a non-photo item without a video
        // keeps this initial value.
        String url = "";
        if (datas.get(position).type == 1) {
            url = datas.get(position).photo.getSmall_url();
        } else {
            if (datas.get(position).video != null) {
                url = datas.get(position).video.getUrl();
            }
        }
        // The overlay is shown only when the item is both private and locked, and is reset
        // otherwise because holders are reused.
        if (datas.get(position).isPrivate && datas.get(position).locked) {
            holder.iv_mh.setVisibility(View.VISIBLE);
        } else {
            holder.iv_mh.setVisibility(View.GONE);
        }

        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(multi))
                .into(holder.iv);
        // The lambda captures the position of this bind; the activity's listener moves the pager
        // to it.
        holder.root.setOnClickListener(view -> {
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
        // Returns the view inflated most recently in onCreateViewHolder, or null before any item
        // is created.
        return itemView;
    }


    @Override
    public void onViewSelected(boolean isSelected, int position, RecyclerView.ViewHolder holder, int SELECT_WIDTH) {
        ViewHolder temp = (ViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = temp.iv.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsLine = temp.line.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsMh = temp.iv_mh.getLayoutParams();
        if (isSelected) {

            // The selected thumbnail, its lock overlay and its frame line all become SELECT_WIDTH
            // squares, and the line is shown.
            layoutParams.width = SELECT_WIDTH;
            layoutParams.height = SELECT_WIDTH;
            layoutParamsLine.width = SELECT_WIDTH;
            layoutParamsLine.height = SELECT_WIDTH;
            layoutParamsMh.width = SELECT_WIDTH;
            layoutParamsMh.height = SELECT_WIDTH;
            temp.iv.setLayoutParams(layoutParams);
            temp.iv_mh.setLayoutParams(layoutParamsMh);
            temp.line.setLayoutParams(layoutParamsLine);
            temp.line.setVisibility(View.VISIBLE);

        } else {
            // Deselection restores the image and overlay to 50 dp squares; the line is only hidden
            // and keeps its last size.
            layoutParams.width = ScreenUtil.dip2px(context, 50);
            layoutParams.height = ScreenUtil.dip2px(context, 50);
            layoutParamsMh.width = ScreenUtil.dip2px(context, 50);
            layoutParamsMh.height = ScreenUtil.dip2px(context, 50);
            temp.iv.setLayoutParams(layoutParams);
            temp.iv_mh.setLayoutParams(layoutParamsMh);
            temp.line.setVisibility(View.INVISIBLE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv,line,iv_mh;
        private View root;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            // The image and frame line ids come from the store2 resources, the overlay id from
            // this module's resources.
            iv = (ImageView) itemView.findViewById(com.zalrorel.winkchat.store2.R.id.iv);
            line = (ImageView) itemView.findViewById(com.zalrorel.winkchat.store2.R.id.line);
            iv_mh = (ImageView) itemView.findViewById(R.id.iv_mh);
        }
    }


    /**
     * Receives the adapter position of a tapped thumbnail.
     */
    public  interface ItemClick{
        void onClick(int pos);
    }
}
