/*
 * NotificationAdapter for comments that reuses the base row, labels the action text with the
 * comment string and sends avatar taps to an AvatarClick.
 */
package com.zalrorel.winkchat.view.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Notification;

import java.util.List;

/**
 * The comment notifications: who commented; a row tap opens the commented content (item listener),
 * the avatar opens the commenter (avatar click).
 */
public class CommentAdapter extends NotificationAdapter {
    private AvatarClick avatarClick;

    public CommentAdapter(Context context, List<Notification> list) {
        super(context, list);
    }

    public void setAvatarClick(AvatarClick avatarClick) {
        this.avatarClick = avatarClick;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The base binds name, avatar and the row tap first. This override adds the label and a
        // second click target on the avatar alone.
        super.onBindViewHolder(holder, position);
        holder.action.setText(R.string.Dynamic_Comment);
        holder.avatar.setOnClickListener(v -> {
            // The position and avatarClick are both read at tap time, so a listener set after
            // binding still receives taps.
            if (avatarClick != null) avatarClick.onClick(holder.getAdapterPosition());
        });
    }

    public interface AvatarClick {
        void onClick(int pos);
    }
}
