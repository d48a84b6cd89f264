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
 * The comment notifications: who commented; a row tap opens the commented content (item listener),
 * the avatar opens the commenter (avatar click).
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private final Context context;
    private final List<Notification> list;
    private OnRvItemClickListener onRvItemClickListener;
    private AvatarClick avatarClick;

    public CommentAdapter(Context context, List<Notification> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnRvItemClickListener(OnRvItemClickListener listener) {
        this.onRvItemClickListener = listener;
    }

    public void setAvatarClick(AvatarClick avatarClick) {
        this.avatarClick = avatarClick;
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
        holder.action.setText(R.string.Dynamic_Comment);
        holder.itemView.setOnClickListener(v -> {
            if (onRvItemClickListener != null) onRvItemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
        holder.avatar.setOnClickListener(v -> {
            if (avatarClick != null) avatarClick.onClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public interface AvatarClick {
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
