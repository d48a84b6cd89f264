/*
 * Shared holder for chat rows. Subclasses call setData first, so msg is set and the time label
 * handled, then bind their own views and attach the two shared listeners. The touch listener and
 * the long-click listener share touchX and touchY, so the point reported is the last ACTION_DOWN
 * seen by any view of this row.
 */
package com.zalrorel.winkchat.view.msg.item;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.OnBindingItemClickListener;
import com.zalrorel.winkchat.listener.OnLongClickListener;
import com.zalrorel.winkchat.model.beans.Msg;
import com.zalrorel.winkchat.utils.DateUtils;

import java.util.List;

/**
 * Base of the chat and system message rows. setData keeps the row's message and shows the time label above it
 * when it is the first row or comes more than five minutes after the row before. Rows hand viewStartTouchListener
 * and longClickListener to the views that take a long press, which then reaches the OnLongClickListener with the
 * row's position and the point pressed in that view.
 */
public class P2PViewHolder extends RecyclerView.ViewHolder {
    /**
     * Five minutes in milliseconds, 300000.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    public final Context context;
    public final OnBindingItemClickListener onItemClickListener;
    public final OnLongClickListener onLongClickListener;
    public Msg msg;
    private float touchX;
    private float touchY;

    public final View.OnTouchListener viewStartTouchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        // Returning false leaves the event to the view, so its click and long-click listeners
        // still fire.
        return false;
    };

    public final View.OnLongClickListener longClickListener;

    public P2PViewHolder(Context context, View itemView, OnBindingItemClickListener onItemClickListener,
                         OnLongClickListener onLongClickListener) {
        super(itemView);
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.onLongClickListener = onLongClickListener;
        longClickListener = v -> {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter has pending
            // changes. Returning true consumes the long press, so no click follows it.
            onLongClickListener.onLongClick(v, getAdapterPosition(), touchX, touchY);
            return true;
        };
    }

    public void setData(List<Msg> msgList, int position) {
        // msg is set before the label check, so rows with no time label still get their message.
        msg = msgList.get(position);
        TextView timeText = itemView.findViewById(R.id.p2p_msg_time_text);
        if (timeText == null) {
            return;
        }
        long previous = position > 0 ? msgList.get(position - 1).time : 0;
        // A zero time never shows a label, while the first row, or one after a row with zero time,
        // does. E.g. previous 1000000 and this 1300001 shows it, but 1300000 is exactly the gap
        // and hides it.
        boolean show = msg.time > 0 && (previous == 0 || msg.time - previous > TIME_GAP);
        timeText.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            timeText.setText(DateUtils.INSTANCE.getDateToCurTime(context, msg.time));
        }
    }
}
