/*
 * Shows a red packet in one of three states: opened (a result with money), expired, or closed with
 * Open visible. showState renders whichever applies, and opened wins over expired. Setters may run
 * before or after onCreate: showState returns early until the views exist, and onCreate calls it
 * again. pick either closes this dialog and hands the request to RedPacketPickCallback for a
 * P2PChatFragment, or picks the packet here and updates the state from the reply.
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.PickedRedpacket;
import com.zalrorel.winkchat.model.beans.Redpacket;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.view.msg.P2PChatFragment;
import com.zalrorel.winkchat.view.msg.RedPackageInfo;
import com.zalrorel.winkchat.view.msg.RedPacketPickCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A red packet: still closed, Open picks it (v1/account/pickRedpacket) and shows the diamonds it
 * held; an expired one says so. One opened in a chat is picked for that chat, which shows the
 * outcome in a dialog of its own (RedPacketPickCallback).
 */
public class HomeRedPackageDialog extends Dialog {
    private PickedRedpacket redpacket;
    /**
     * The packet id sent to pickRedpacket; 0 unless set by the info constructor or setRedId.
     */
    private long redId;
    private boolean expired;
    private TextView content;
    private TextView open;
    /** The chat the packet came in, which shows what picking it gave. */
    private Fragment chatFragment;

    public HomeRedPackageDialog(@NonNull Context context) {
        super(context);
    }

    public HomeRedPackageDialog(@NonNull Context context, RedPackageInfo info) {
        super(context);
        redId = info.getId();
        chatFragment = info.getChatFragment();
    }

    public PickedRedpacket getRedpacket() {
        return redpacket;
    }

    public void setRedpacket(PickedRedpacket redpacket) {
        this.redpacket = redpacket;
        showState();
    }

    public long getRedId() {
        return redId;
    }

    public void setRedId(long redId) {
        this.redId = redId;
    }

    public void setExpired() {
        expired = true;
        showState();
    }

    /** Shows what the packet held, as an opened one. */
    public void setData(Redpacket data, Context context) {
        // Only money is copied; wrapping it in a PickedRedpacket makes showState draw the opened
        // state.
        PickedRedpacket picked = new PickedRedpacket();
        picked.money = data.money;
        setRedpacket(picked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_red_package);
        content = findViewById(R.id.tv_red_package_content);
        open = findViewById(R.id.tv_red_package_open);
        findViewById(R.id.iv_red_package_close).setOnClickListener(v -> dismiss());
        open.setOnClickListener(v -> pick());
        showState();
    }

    private void showState() {
        // Before onCreate the state lives only in the fields and is drawn when onCreate runs.
        if (content == null) return;
        // Opened needs both a result and its money; a result whose money is null falls through to
        // expired or closed.
        if (redpacket != null && redpacket.money != null) {
            content.setText(getContext().getString(R.string.RedPacket_GotDiamonds, redpacket.money.diamonds));
            open.setVisibility(View.GONE);
        } else if (expired) {
            content.setText(R.string.RedPacket_Expired);
            open.setVisibility(View.GONE);
        } else {
            content.setText(R.string.RedPacket_Closed);
            open.setVisibility(View.VISIBLE);
        }
    }

    private void pick() {
        // A null chat fragment, or any other fragment type, takes the local path below.
        if (chatFragment instanceof P2PChatFragment) {
            // Closed before the request, since the chat's callback shows the outcome in its own
            // dialog.
            dismiss();
            PostRequest.getPostRequest().pickRedpacket(redId).enqueue(new RedPacketPickCallback((P2PChatFragment) chatFragment, redId));
            return;
        }
        PostRequest.getPostRequest().pickRedpacket(redId).enqueue(new Callback<BaseBean<PickedRedpacket>>() {
            @Override
            public void onResponse(Call<BaseBean<PickedRedpacket>> call, Response<BaseBean<PickedRedpacket>> response) {
                BaseBean<PickedRedpacket> body = response.body();
                // Retrofit gives a null body for a non-2xx reply, which leaves the packet closed
                // with Open still visible.
                if (body == null) return;
                if (body.isOk() && body.getResult() != null) {
                    setRedpacket(body.getResult());
                } else if ("REDPACKET_EXPIRED".equals(body.getDescription())) {
                    setExpired();
                }
            }

            // A network failure leaves the dialog as it was, so Open can be tapped again.
            @Override
            public void onFailure(Call<BaseBean<PickedRedpacket>> call, Throwable t) {
            }
        });
    }
}
