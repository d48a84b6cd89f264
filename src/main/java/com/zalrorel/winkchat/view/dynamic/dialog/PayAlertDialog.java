/*
 * Dialog that explains why a coin payment is needed. It offers a pay button labeled with the coin
 * amount, a VIP button and a close button. Values come through the constructor and are applied in
 * onCreate. One onClick serves all three buttons: each dismisses the dialog, and vip and pay then
 * call the matching Callback method if a callback is set.
 */
package com.zalrorel.winkchat.view.dynamic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrorel.winkchat.R;

/**
 * 支付提示弹窗
 */
public class PayAlertDialog extends Dialog implements View.OnClickListener {
    private Button vip, pay;
    private Callback callback;
    private int needPayCoin;
    private boolean isVip;
    private String cause;
    private TextView alert;

    public PayAlertDialog(Context context, int needPayCoin, boolean isVip,String cause) {
        super(context, R.style.normalCustomDialog);
        this.needPayCoin = needPayCoin;
        this.isVip = isVip;
        this.cause = cause;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_recharge);

        alert = (TextView) findViewById(R.id.coin_alert);
        // cause is shown as given; any text passed to the constructor becomes the message.
        alert.setText(cause);
        vip = (Button) findViewById(R.id.vip);
        pay = (Button) findViewById(R.id.pay);

        findViewById(com.zalrorel.winkchat.store2.R.id.close).setOnClickListener(this);
        vip.setOnClickListener(this);
        pay.setOnClickListener(this);

        // The Publish_PayAndPublish resource is used as a format pattern, with needPayCoin as its
        // only argument.
        pay.setText(String.format(getContext().getString(R.string.Publish_PayAndPublish),needPayCoin));
        // Users who are already VIP don't see this option, and GONE also removes its space.
        if (isVip) vip.setVisibility(View.GONE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // close only dismisses. vip and pay notify after dismissal, so the callback runs with the
        // dialog already closing.
        switch (v.getId()) {
            case com.zalrorel.winkchat.store2.R.id.close:
                dismiss();
                break;

            case R.id.vip:
                dismiss();
                if (callback != null) callback.clickVip();
                break;

            case R.id.pay:
                dismiss();
                if (callback != null) callback.clickPay();
                break;
        }
    }

    public interface Callback {
        // 开通vip
        void clickVip();

        //支付
        void clickPay();
    }
}
