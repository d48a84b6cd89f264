/*
 * NotificationAdapter for likes whose action text is a labelled button that reports its row to a
 * Listener, alongside the base row tap.
 */
package com.zalrorel.winkchat.view.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Notification;

import java.util.List;

/**
 * The "liked me" notifications: who liked, and a button that opens the liked content. A row tap
 * goes to the item listener, the button to the listener.
 */
public class LikedAdapter extends NotificationAdapter {
    private Listener listener;

    public LikedAdapter(Context context, List<Notification> list) {
        super(context, list);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The action view gets both the label and its own click. The row tap set by the base still
        // goes to the item listener.
        holder.action.setText(R.string.Dynamic_LikeDetail);
        holder.action.setOnClickListener(v -> {
            // The position and listener are both read at tap time.
            if (listener != null) listener.onClick(holder.getAdapterPosition());
        });
    }

    public interface Listener {
        void onClick(int pos);
    }
}
