/*
 * setDatas must come first. The seat calls read micrList and redraw through micAdapter, and before
 * an adapter exists the redraws are skipped. Every index is a position in the list given to
 * setDatas, so muteUnmuteMicr and setTagId need it to be in range. setSpeakers and getUidAnimViews
 * reach into rows currently laid out, found by adapter position, so seats that are scrolled off
 * get no ripple or animation views.
 */
package com.zalrorel.winkchat.chatRoom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.opensource.svgaplayer.SVGAImageView;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean;
import com.zalrorel.winkchat.manager.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The room's mic seats after the owner's, four to a row. Its list is the seat list of
 * MicrListManager, which changes the seats and then has the row of a seat (its index in the list)
 * drawn again here. A tap on a seat goes to the listener given to onItemClick.
 */
public class MicrophoneListView extends RecyclerView {
    /**
     * The adapter is created by the first setDatas and is null before it.
     */
    private MicroListAdapter micAdapter;
    /**
     * setDatas stores the caller's list itself, and the adapter is built around it, so the owner's
     * changes to it appear after a redraw call here.
     */
    private List<MicrListBean> micrList = new ArrayList<>();
    private Function2<MicrListBean, Integer, Unit> itemClick;

    public MicrophoneListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Four columns, so rows fill left to right; for example, index 5 is in the second row,
        // second column.
        setLayoutManager(new GridLayoutManager(context, 4));
    }

    public MicroListAdapter getMicAdapter() {
        return micAdapter;
    }

    public List<MicrListBean> getMicrList() {
        return micrList;
    }

    public void onItemClick(Function2<MicrListBean, Integer, Unit> listener) {
        itemClick = listener;
    }

    public void setDatas(List<MicrListBean> datas) {
        // A null list becomes an empty one, so the later size checks still work.
        micrList = datas == null ? new ArrayList<>() : datas;
        if (micAdapter == null) {
            // The adapter is built on the first call only. Later calls swap in the new list with
            // setNewData and keep the click handler.
            micAdapter = new MicroListAdapter(micrList);
            micAdapter.setOnItemClickListener((adapter, view, position) -> {
                // micrList is read at tap time, so after a later setDatas a tap gets the bean from
                // the new list.
                if (itemClick != null) itemClick.invoke(micrList.get(position), position);
            });
            setAdapter(micAdapter);
        } else {
            micAdapter.setNewData(micrList);
        }
    }

    private void refresh(int index) {
        // Before setDatas there is no adapter, so nothing is redrawn.
        if (micAdapter != null) micAdapter.notifyItemChanged(index);
    }

    /**
     * upMicr, downMicr and lockUnlockMicr only redraw the row. The seat's bean is already changed
     * by its owner before the call.
     */
    public void upMicr(int index) {
        refresh(index);
    }

    public void downMicr(int index) {
        refresh(index);
    }

    public void lockUnlockMicr(int index) {
        refresh(index);
    }

    /**
     * A seat's mic was opened (0) or closed (1 by its user, 2 by a manager). When the seat is this
     * user's, the screen's mic button shows it too.
     */
    public void muteUnmuteMicr(int index, int muted, Activity activity) {
        MicrListBean bean = micrList.get(index);
        // The check is on whose seat it is, not on who changed it. So muted 2, a manager closing
        // this user's mic, also selects the button, and 0 clears it.
        if (bean.getUser() != null && UserManager.getInstance().isMe(bean.getUser().id)) {
            // The button is looked up in the activity, not in this view, and muted > 0 covers both
            // closed values.
            activity.findViewById(R.id.micro).setSelected(muted > 0);
        }
        refresh(index);
    }

    public void setTagId(int index, int tagId) {
        micrList.get(index).setTag_id(tagId);
        refresh(index);
    }

    /**
     * The seats are already emptied in the list; every row is drawn again.
     */
    public void clearMicrListAndWaitList() {
        if (micAdapter != null) micAdapter.notifyDataSetChanged();
    }

    /**
     * Voice levels by user id: a seated user louder than 5 gets a ripple of that level, the same
     * threshold as the owner's seat.
     */
    public void setSpeakers(Map<String, Integer> speakers) {
        // Empty seats are skipped before the lookup, and levels of users who are not on a seat are
        // never read.
        for (int i = 0; i < micrList.size(); i++) {
            if (micrList.get(i).getUser() == null) continue;
            Integer level = speakers.get(micrList.get(i).getUser().id);
            View row = rowOf(i);
            // A level of 5 adds nothing and 6 adds one wave, as does any level for a seat that is
            // laid out.
            if (level != null && level > 5 && row != null) {
                ((WaveView2) row.findViewById(R.id.ripple)).addWave(level);
            }
        }
    }

    public Pair<SVGAImageView, TextView> getUidAnimViews(String uid) {
        return getUidAnimViews(uid, false);
    }

    /**
     * The views that show animations on the seat of uid: those of a plugin (dice) when isPlugin,
     * else those of gifts and faces. Null when uid is on no seat that is shown.
     */
    public Pair<SVGAImageView, TextView> getUidAnimViews(String uid, boolean isPlugin) {
        for (int i = 0; i < micrList.size(); i++) {
            // The first seat holding uid wins, and uid must not be null because equals is called
            // on it.
            if (micrList.get(i).getUser() != null && uid.equals(micrList.get(i).getUser().id)) {
                View row = rowOf(i);
                // When the seat is found but its row is not laid out, null is returned at once
                // without searching further.
                if (row == null) return null;
                return new Pair<SVGAImageView, TextView>(row.findViewById(isPlugin ? R.id.iv_shaizi : R.id.iv_emoji),
                        row.findViewById(isPlugin ? R.id.tvPluginAnim : R.id.giftNum));
            }
        }
        return null;
    }

    public void isShowTeamPkOvalBg(boolean isShow) {
        if (micAdapter != null) micAdapter.setShowTeamPkOvalBg(isShow);
    }

    public void setOpenCharm(boolean isOpen) {
        if (micAdapter == null) return;
        micAdapter.setShowCharm(isOpen);
        // Every row is redrawn so each one shows or hides its charm.
        micAdapter.notifyDataSetChanged();
    }

    /**
     * Charm of mic micType (1 for the first seat of this list).
     */
    public void setCharm(int micType, int charm) {
        // A micType out of range, for example 0 or size + 1, is ignored.
        if (micType < 1 || micType > micrList.size()) return;
        micrList.get(micType - 1).setCharm(charm);
        // The bean is at micType - 1, while the text view is looked up by micType itself. When no
        // view is found, only the bean's charm changes.
        TextView tvCharm = micAdapter == null ? null : micAdapter.getTvCharms().get(micType);
        if (tvCharm != null) tvCharm.setText(micAdapter.transformation(charm));
    }

    private View rowOf(int index) {
        // Looked up by adapter position, so rows not currently laid out give null, and callers
        // skip them.
        ViewHolder holder = findViewHolderForAdapterPosition(index);
        return holder == null ? null : holder.itemView;
    }
}
