/*
 * Binds UserInfo rows into the item_room_user_list layout, with two flags choosing what shows:
 * rank reveals place and coin and hides the invite button, showInvite reveals invite in the other
 * modes. Row clicks and invite clicks go to two separately set listeners, each given the row's
 * current adapter position.
 */
package com.zalrorel.winkchat.view.audio.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener;

import java.util.List;

/**
 * The users of a room: online users, who a manager may invite to a seat, or the room's coin
 * ranking, where each row shows its place and the coins in the user's coin field.
 */
public class RoomUserListAdapter extends RecyclerView.Adapter<RoomUserListAdapter.ViewHolder> {
    private final Context context;
    private final List<UserInfo> list;
    /**
     * When true, rows show the one-based place and the coin text, and invite is never shown.
     */
    private boolean rank;
    /**
     * Has effect only while rank is false.
     */
    private boolean showInvite;
    private OnRvItemClickListener onRvItemClickListener;
    private onItemChildClickListener onItemChildClickListener;

    public RoomUserListAdapter(Context context, List<UserInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Setters only store the flag; rows already bound keep their look until they are bound again.
     */
    public void setRank(boolean rank) {
        this.rank = rank;
    }

    public void setShowInvite(boolean showInvite) {
        this.showInvite = showInvite;
    }

    public void setOnRvItemClickListener(OnRvItemClickListener listener) {
        this.onRvItemClickListener = listener;
    }

    public void setonItemChildClickListener(onItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the constructor's context for inflating; attachToRoot false leaves attaching to
        // RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserInfo user = list.get(position);
        // Loads the small photo only when a photo object exists.
        if (user.photo != null) ViewExtendFunKt.loadUrlNew(holder.head, user.photo.small_url, true, "true");
        holder.name.setText(user.name);
        holder.rank.setVisibility(rank ? View.VISIBLE : View.GONE);
        // Text is set even when hidden; position 0 reads 1.
        holder.rank.setText(String.valueOf(position + 1));
        holder.coin.setVisibility(rank ? View.VISIBLE : View.GONE);
        holder.coin.setText(user.coin);
        // Users already on a seat need no invitation.
        holder.invite.setVisibility(showInvite && !rank && !user.isOnMicr ? View.VISIBLE : View.GONE);
        // Listeners are read when the click happens, so setting them after binding still works;
        // getAdapterPosition gives the row's current place, which can be RecyclerView.NO_POSITION
        // while the row is being removed.
        holder.itemView.setOnClickListener(v -> {
            if (onRvItemClickListener != null) onRvItemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
        holder.invite.setOnClickListener(v -> {
            // The id passed is the invite view's id, the only child wired here.
            if (onItemChildClickListener != null) onItemChildClickListener.onItemChildClickL(holder.getAdapterPosition(), v.getId());
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return list == null ? 0 : list.size();
    }

    public interface onItemChildClickListener {
        void onItemChildClickL(int position, int id);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;
        final TextView rank;
        final TextView coin;
        final TextView invite;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.iv_head);
            name = itemView.findViewById(R.id.tv_name);
            rank = itemView.findViewById(R.id.tv_rank);
            coin = itemView.findViewById(R.id.tv_coin);
            invite = itemView.findViewById(R.id.tv_invite);
        }
    }
}
