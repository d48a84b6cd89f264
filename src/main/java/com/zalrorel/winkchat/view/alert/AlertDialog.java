/*
 * Wraps a platform Dialog around the inflated view_alert_dialog layout. builder() must run first:
 * it creates the view and the dialog that every setter and show() use. It also hides both buttons,
 * so only a button given a text appears. Each setter returns this, so calls chain up to show().
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrorel.winkchat.R;

/**
 * A message box built step by step: builder(), then title, message and buttons, then show(). The
 * positive button runs its listener and closes the box.
 */
public class AlertDialog {
    private final Context context;
    /**
     * Null until builder(), so any setter or show() called earlier throws NullPointerException.
     */
    private Dialog dialog;
    private View view;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Nothing in this class makes btn_neg visible again, so the box shows at most the positive
        // button.
        view.findViewById(R.id.btn_pos).setVisibility(View.GONE);
        view.findViewById(R.id.btn_neg).setVisibility(View.GONE);
        return this;
    }

    /** Hides the title and message until they are set. */
    public AlertDialog setGone() {
        view.findViewById(R.id.txt_title).setVisibility(View.GONE);
        view.findViewById(R.id.txt_msg).setVisibility(View.GONE);
        return this;
    }

    public AlertDialog setTitle(String title) {
        TextView tv = view.findViewById(R.id.txt_title);
        tv.setText(title);
        tv.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        TextView tv = view.findViewById(R.id.txt_msg);
        tv.setText(msg);
        tv.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        Button button = view.findViewById(R.id.btn_pos);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // A null listener is allowed, and the box still closes; a given listener runs before
            // the dismiss.
            if (listener != null) listener.onClick(v);
            dialog.dismiss();
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
