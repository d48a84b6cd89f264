/*
 * Base RecyclerView adapter for the notification lists. It inflates item_notification and binds
 * the actor's name, the avatar and the row tap. It leaves the action text to subclasses;
 * CommentAdapter and LikedAdapter call super.onBindViewHolder first and then fill it.
 */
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
 * A list of notifications about the user's content: who did it, with a text telling what they did. A row tap goes
 * to the item listener; the subclasses bind the rest of the row.
 */
public abstract class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private final Context context;
    /**
     * This is the caller's list itself, not a copy, so changes made to it show after a notify
     * call.
     */
    private final List<Notification> list;
    private OnRvItemClickListener onRvItemClickListener;

    public NotificationAdapter(Context context, List<Notification> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnRvItemClickListener(OnRvItemClickListener listener) {
        this.onRvItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null userInfo leaves both name and avatar unset, and a null photo leaves only the
        // avatar unset.
        Notification notification = list.get(position);
        if (notification.userInfo != null) {
            holder.name.setText(notification.userInfo.name);
            if (notification.userInfo.photo != null) {
                ViewExtendFunKt.loadUrlNew(holder.avatar, notification.userInfo.photo.small_url, true, "true");
            }
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read from the holder at tap time, so it stays correct after rows
            // above are inserted or removed.
            if (onRvItemClickListener != null) onRvItemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the three views once per holder; subclasses reach them as avatar, name and action.
     */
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
