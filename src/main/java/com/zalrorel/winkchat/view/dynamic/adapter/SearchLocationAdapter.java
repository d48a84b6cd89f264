/*
 * Shows PoiItem search results in a RecyclerView, with one row per item holding its title and, if
 * present, its snippet. A tapped row's PoiItem goes to SelectItemCallback. When a key is set, each
 * literal occurrence of it in the title is wrapped in a colored font tag before the title is
 * parsed as HTML. setDatas replaces the list and refreshes. setKey only stores the key, so it
 * applies from the next bind on.
 */
package com.zalrorel.winkchat.view.dynamic.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.zalrorel.winkchat.R;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationAdapter extends RecyclerView.Adapter<SearchLocationAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 before any setDatas. setDatas keeps the
     * caller's list object itself, and clearData empties that same object.
     */
    private List<PoiItem> datas;
    private SelectItemCallback callback;
    /**
     * Null or empty means titles are bound without highlighting.
     */
    private String key;

    public SearchLocationAdapter(Context context) {
        this.context = context;
        this.datas = new ArrayList<>();
    }

    public void setDatas(List<PoiItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void clearData(){
        datas.clear();
        notifyDataSetChanged();
    }

    public void setCallback(SelectItemCallback callback) {
        this.callback = callback;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.search_location_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PoiItem item = datas.get(position);

        // 根据key将其设置为高亮色
        if (TextUtils.isEmpty(key)) {
            // The title still goes through Html.fromHtml, so markup in it renders the same way as
            // in the highlighted branch.
            holder.name.setText(Html.fromHtml(item.getTitle()));
        } else {
            replaceKey(holder.name, item.getTitle(), key);
        }
        // Rows without a snippet hide the description with GONE, so the row shrinks to the title
        // alone.
        if (!TextUtils.isEmpty(item.getSnippet())) {
            holder.desc.setText(item.getSnippet());
            holder.desc.setVisibility(View.VISIBLE);
        } else {
            holder.desc.setVisibility(View.GONE);
        }
        // callback is read at tap time, not bind time, so a callback set after binding still gets
        // the item.
        holder.itemView.setOnClickListener(view -> {
            if (callback == null) {
                return;
            }
            callback.onSelect(item);
        });
    }

    private void replaceKey(TextView textView, String data, String key) {
        // 将关键字高亮显示
        textView.setText(Html.fromHtml(data.replace(key, "<font color=\"#00BBFF\">" + key + "</font>")));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView desc;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(com.zalrorel.winkchat.store2.R.id.desc);
        }
    }

    public interface SelectItemCallback {
        void onSelect(PoiItem item);
    }
}
