/*
 * Shows a bottom sheet that lists either the room's guests or its muted users, with a button on
 * each row. The button asks RoomInfoManager to remove that user's guest status or lift the mute.
 * The style given to the constructor picks both the button text and which manager call the button
 * makes. When shown, the dialog subscribes to the matching list-change event and redraws all rows
 * when it fires. It also subscribes to the results of user-handling requests, so a failed request
 * shows a toast with the returned message.
 */
package com.zalrorel.winkchat.view.audio.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.audio.room.callback.HandlerUserListener;
import com.zalrorel.winkchat.view.audio.room.callback.HostListChangeListener;
import com.zalrorel.winkchat.view.audio.room.callback.MuteListChangeListener;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.model.HandlerUserType;
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser;
import com.zalrorel.winkchat.view.iwidget.UserInfoView;

import java.util.List;

public class RoomHostOrMuteDialog extends Dialog implements MuteListChangeListener,
        HostListChangeListener, HandlerUserListener {

    private RecyclerView recyclerView;
    private List<SimpleUser> userList;
    private Adapter adapter;
    private String titleStr;
    /**
     * Static so that the static nested Adapter can read it. Each new dialog overwrites it, so
     * every adapter follows the style of the dialog constructed most recently.
     */
    private static int userStyle;

    /**
     * @param style 0 嘉宾 1禁麦
     */
    public RoomHostOrMuteDialog(Context context, String title, List<SimpleUser> list, int style) {
        super(context, R.style.normalCustomDialog);
        this.userList = list;
        this.titleStr = title;
        userStyle = style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_host_mute_list);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // The height is a fixed 472dp converted to pixels for the screen density; with full width
        // and bottom gravity, the dialog sits as a sheet along the bottom edge.
        lp.height = ScreenUtil.dip2px(getContext(), 472);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        TextView title = findViewById(R.id.title);
        title.setText(titleStr);
        recyclerView = findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter keeps the same list reference passed to the constructor. A redraw therefore
        // shows whatever has been changed in that list elsewhere; this dialog itself never adds or
        // removes rows.
        adapter = new Adapter(getContext(), userList);
        recyclerView.setAdapter(adapter);
    }

    public static class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private Context context;
        private List<SimpleUser> userList;

        public Adapter(Context context, List<SimpleUser> userList) {
            this.context = context;
            this.userList = userList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_host_mute_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SimpleUser user = userList.get(position);
            ViewExtendFunKt.loadUrlNew(holder.avatar, user.avatar, true, "true");
            holder.name.setText(user.name);
            // Style 0 labels the button as cancelling guest status, and any other value labels it
            // as cancelling the mute. The click handler below branches the same way.
            holder.button.setText(userStyle == 0 ? R.string.Live_CancelHost : R.string.Live_CancelMute);
            holder.ivGender.setImageResource(user.gender ? R.mipmap.icon_men : R.mipmap.icon_women);
            // Concatenating with "" turns the age into text. Passing the int straight to setText
            // would treat it as a string resource id.
            holder.tvGender.setText("" + user.age);
            // A true gender picks the blue shape and the men icon; false picks the pink shape and
            // the women icon.
            holder.llGender.setBackground(ShapeAndSelectUtil.INSTANCE.createShape(holder.itemView.getContext(), user.gender ? "#3BB0F7-7" : "#FF54A8-7"));
            holder.vUser.setUserNameAndLevel("",0,0,user.vipLevel,user.isVip);
            // The click only sends the request with the row's user id and does not change the
            // list. The row changes when a list-change event redraws the adapter, and a failure
            // comes back through onHandlerUserResult.
            holder.button.setOnClickListener(v -> {
                String id = user.id;
                if (userStyle == 0) {
                    RoomInfoManager.getInstance().cancelUserHost(id);
                } else {
                    RoomInfoManager.getInstance().cancelChatRoomMute(id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView avatar;
            public ImageView ivGender;
            public TextView name;
            public TextView button;
            public TextView tvGender;
            public View llGender;
            public UserInfoView vUser;

            public ViewHolder(View itemView) {
                super(itemView);
                this.avatar = itemView.findViewById(R.id.avatar);
                this.ivGender = itemView.findViewById(R.id.ivGender);
                this.name = itemView.findViewById(R.id.name);
                this.button = itemView.findViewById(R.id.button);
                this.tvGender = itemView.findViewById(R.id.tvGender);
                this.llGender = itemView.findViewById(R.id.llGender);
                this.vUser = itemView.findViewById(R.id.vUser);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The dialog is already showing at this point, so with no manager instance it stays
        // visible but never receives updates.
        if (RoomInfoManager.getInstance() == null) return;
        if (userStyle == 0) {
            RoomInfoManager.getInstance().registerHostListChangeListener(this);
        } else {
            RoomInfoManager.getInstance().registerMuteListChangeListener(this);
        }
        // Set for both styles, so a failed cancel request of either kind is reported.
        RoomInfoManager.getInstance().setHandlerUserListener(this);
    }

    @Override
    public void onMuteListChange(boolean isMute, String id) {
        if (adapter != null) {
            // The flag and id are ignored and every row is redrawn, since row contents are read
            // straight from userList at bind time.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHostListChange(boolean isHost, String id) {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHandlerUserResult(HandlerUserType type, boolean result, String info) {
        // Only failures are shown. The current activity must be a BaseActivity, or the cast fails.
        if (!result) {
            ((BaseActivity) AppManager.getAppManager().currentActivity()).showCustomToast(info, 0);
        }
    }
}
