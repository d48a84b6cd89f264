package com.zalrorel.winkchat.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lt.ltviewsx.lt_listener.OnRvItemClickListener;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Notification;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;

import java.util.List;

/**
 * The "liked me" notifications: who liked, and a button that opens the liked content. A row tap
 * goes to the item listener, the button to the listener.
 */
public class LikedAdapter extends RecyclerView.Adapter<LikedAdapter.ViewHolder> {
    private final Context context;
    private final List<Notification> list;
    private OnRvItemClickListener onRvItemClickListener;
    private Listener listener;

    public LikedAdapter(Context context, List<Notification> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnRvItemClickListener(OnRvItemClickListener listener) {
        this.onRvItemClickListener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notification notification = list.get(position);
        if (notification.userInfo != null) {
            holder.name.setText(notification.userInfo.name);
            if (notification.userInfo.photo != null) {
                ViewExtendFunKt.loadUrlNew(holder.avatar, notification.userInfo.photo.small_url, true, "true");
            }
        }
        holder.action.setText(R.string.Dynamic_LikeDetail);
        holder.itemView.setOnClickListener(v -> {
            if (onRvItemClickListener != null) onRvItemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
        holder.action.setOnClickListener(v -> {
            if (listener != null) listener.onClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public interface Listener {
        void onClick(int pos);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView action;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivAvatar);
            name = itemView.findViewById(R.id.tvName);
            action = itemView.findViewById(R.id.tvAction);
        }
    }
}
