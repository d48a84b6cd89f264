/*
 * Shows a non-cancelable confirmation dialog sized to three quarters of the screen width. Cancel
 * only dismisses it, while ok dismisses it and then passes the click to the listener set through
 * setOkClick.
 */
package com.zalrorel.winkchat.view.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.ScreenUtil;

public class LoginDialog extends Dialog {

    private View.OnClickListener okClick;

    public LoginDialog(Context context) {
        super(context, R.style.normalCustomDialog);
        setContentView(R.layout.dialog_login);
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is 75% of the screen width, truncated to an int, so a 1080-pixel-wide screen gives
        // 810.
        attributes.width = (int) (ScreenUtil.getScreenWidth(this.getContext()) * 0.75f);
        window.setAttributes(attributes);
        findViewById(com.zalrorel.winkchat.store2.R.id.cancel).setOnClickListener(v -> dismiss());
        ((TextView)findViewById(R.id.ok)).setOnClickListener(v -> {
            dismiss();
            if (okClick != null) {
                okClick.onClick(v);
            }
        });
        // Back presses cannot close the dialog, so only the two buttons do.
        setCancelable(false);
    }

    public void setOkClick(View.OnClickListener okClick) {
        this.okClick = okClick;
    }


}
