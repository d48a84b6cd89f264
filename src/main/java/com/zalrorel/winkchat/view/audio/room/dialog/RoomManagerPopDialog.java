/*
 * Shows a bottom sheet of room actions in a four-column grid, built once in onCreate. Its entries
 * depend on the user's role in the room, the room mode, the charm and chat-clear states held by
 * RoomInfoManager, a cached effects switch and the PK flag given to the constructor. Each cell
 * pairs an icon resource with a label, and the icon id also identifies the action when the cell is
 * tapped. Tapping a real cell closes the dialog and forwards to a Callback method; placeholder
 * cells do nothing.
 */
package com.zalrorel.winkchat.view.audio.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle;

import java.util.ArrayList;
import java.util.List;

public class RoomManagerPopDialog extends Dialog {
    /**
     * Must be set before any cell is tapped, since the click handler calls it directly.
     */
    private Callback callback;
    private List<Pair<Integer, String>> datas = new ArrayList<>();
    private boolean isPKing;
    /**
     * Read by initData during onCreate, so setMode must come before the dialog is first shown;
     * later calls do not change the grid.
     */
    private int mode;
    private boolean add;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public RoomManagerPopDialog(Context context, boolean isPking) {
        super(context, R.style.normalCustomDialog);
        this.isPKing = isPking;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_room_manager);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        initData();
        RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.recycler_view);
        // Four columns match the padding in initData, which fills rows to multiples of four.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        Adapter adapter = new Adapter(datas);
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            Pair<Integer, String> data = datas.get(i);
            // Placeholder cells return before dismiss, so tapping an empty cell leaves the dialog
            // open.
            if (data.first == R.drawable.item_place) {//空着不显示
                return;
            }
            // The dialog is dismissed before the callback runs, so a callback that opens another
            // dialog does not stack it over this one.
            dismiss();
            switch (data.first) {
                case R.mipmap.room_set:
                    callback.onClickRoomSet();
                    break;
                case R.mipmap.mute_list_icon:
                    callback.onClickMuteList();
                    break;
                case R.mipmap.host_list_icon://嘉宾
                    callback.onClickHostList();
                    break;
                case R.mipmap.icon_room_bg:
                    callback.roomBg();
                    break;
                case R.mipmap.icon_ylms:
                    callback.updateMode();
                    break;

                // Both screen icons trigger the same toggle; the icon shown only reflects whether
                // chat is cleared now.
                case R.mipmap.icon_open_screen://开启屏幕
                case R.mipmap.icon_clear_screen://清屏
                    callback.roomMsgSwitch();
                    break;
                // icon_mlz_c appears while charm is on, so tapping it turns charm off; the other
                // two charm icons turn it on.
                case R.mipmap.icon_mlz_c://魅力值
                    callback.mikeCharm(false);
                    break;
                case R.mipmap.icon_mlz_u:
                case R.mipmap.icon_mlz:
                    callback.mikeCharm(true);
                    break;
                default:
                    // The effects switch, music, boast and PK cells land here, and the callback
                    // tells them apart by the icon resource id it receives as the tag.
                    callback.onItemClick(data.first);
                    break;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        RoomUserStyle userStyle = RoomInfoManager.getInstance().getUserStyle();
        // Tries each source in turn until one gives a non-null context for reading the labels.
        Context context = getOwnerActivity();
        if (context == null) context = getContext();
        if (context == null) context = AppManager.getAppManager().currentActivity();
        if (context == null) context = SampleApplicationLike.getApp();
        // Only managers get the settings, list, background, charm and chat entries; the owner gets
        // extra entries that other managers do not.
        if (userStyle.isManager()) {
            datas.add(new Pair<>(R.mipmap.room_set, context.getString(R.string.Live_PopSetting)));
            if (userStyle != RoomUserStyle.OWNER) {
                datas.add(new Pair<>(R.mipmap.mute_list_icon, context.getString(R.string.Live_MuteList)));
            } else {
                // An owner in mode 1 gets only the multi-mode entry. In any other mode the owner
                // gets the close entry plus the guest list.
                if (mode == 1) {
                    datas.add(new Pair<>(R.mipmap.icon_ylms, context.getString(R.string.Live_MultiMode)));
                } else {
                    datas.add(new Pair<>(R.mipmap.icon_ylms, context.getString(R.string.Live_CloseMultiTitle)));
                    datas.add(new Pair<>(R.mipmap.host_list_icon, context.getString(R.string.Live_HostList)));
                }
                datas.add(new Pair<>(R.mipmap.mute_list_icon, context.getString(R.string.Live_MuteList)));
            }
            datas.add(new Pair<>(R.mipmap.icon_room_bg, context.getString(R.string.Live_bgTitle)));
            if (RoomInfoManager.getInstance().isOpenedMikeCharm()) {
                datas.add(new Pair<>(R.mipmap.icon_mlz_c, context.getString(R.string.Live_CloseCharm)));
            } else {
                // Mode 2 swaps only the icon; the label stays the same.
                if (mode != 2) {
                    datas.add(new Pair<>(R.mipmap.icon_mlz_u, context.getString(R.string.Live_MicOrderCharm)));
                } else {
                    datas.add(new Pair<>(R.mipmap.icon_mlz, context.getString(R.string.Live_MicOrderCharm)));
                }
            }

            if (RoomInfoManager.getInstance().isClearMsging()) {
                datas.add(new Pair<>(R.mipmap.icon_open_screen, context.getString(R.string.Live_OpenChat)));
            } else {
                datas.add(new Pair<>(R.mipmap.icon_clear_screen, context.getString(R.string.Live_CloseChat)));
            }
        }
        // With no cached value, effects count as on, so the cell offers to close them.
        boolean svga = CacheManager.INSTANCE.getBoolean("svga_switch", true);
        if (svga) {
            datas.add(new Pair<>(R.mipmap.icon_audio_svga_open, context.getString(R.string.Live_CloseEffect)));
        } else {
            datas.add(new Pair<>(R.mipmap.icon_audio_svga_close, context.getString(R.string.Live_OpenEffect)));
        }
        // Worked example: a non-manager has one entry, gets three placeholders to reach four, then
        // music and boast, for six cells. A non-owner manager has six entries, gets two
        // placeholders to reach eight, then music, boast and PK, for eleven. An owner outside mode
        // 1 already has eight entries and gets no padding.
        while (datas.size() % 4 != 0) {
            datas.add(new Pair<>(R.drawable.item_place, ""));//用来占位的
        }
        datas.add(new Pair<>(R.mipmap.icon_mus2, context.getString(R.string.Live_Music)));

        datas.add(new Pair<>(R.mipmap.icon_shaiz2, context.getString(R.string.Live_Boast)));
        // PK appears only for managers. The constructor's PK flag picks the quit icon, and the
        // label is always PK.
        if (userStyle.isManager()) {
            datas.add(new Pair<>(isPKing ? R.mipmap.icon_pk_quit : R.mipmap.icon_pk, "PK"));
        }
    }

    public interface Callback {
        void onClickRoomSet();

        void onClickMuteList();

        void onClickHostList();

        void roomBg();

        void roomMsgSwitch();

        void mikeCharm(boolean enable);

        void updateMode();

        void onItemClick(int tag);

    }

    /**
     * Binds each pair's label text and icon resource into one grid cell of item_room_mune.
     */
    static class Adapter extends BaseQuickAdapter<Pair<Integer, String>, BaseViewHolder> {
        public Adapter(List<Pair<Integer, String>> items) {
            super(R.layout.item_room_mune, items);
        }

        @Override
        protected void convert(BaseViewHolder helper, Pair<Integer, String> item) {
            helper.setText(R.id.tv, item.second);
            helper.setImageResource(R.id.iv, item.first);
        }


    }

}
