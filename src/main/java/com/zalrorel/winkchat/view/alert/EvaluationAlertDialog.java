/*
 * Builds a rating dialog step by step. The constructor reads the display, and builder() inflates
 * the layout, caches its views, hides the title and buttons, and sizes the dialog to 85% of the
 * screen width. The setters chain, fill in views and set flags recording what to show; show()
 * applies those flags through setLayout and then shows the dialog. builder() must run before any
 * setter or show(), because they all use the views and the dialog it creates. The positive button
 * reports the rating at the moment it is tapped.
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorel.winkchat.R;

public class EvaluationAlertDialog {

    private Context context;
    /**
     * Captured once in the constructor and used only to size the dialog's width.
     */
    private Display display;

    private LinearLayout lLayout_bg;

    private ImageView img_line;
    private TextView txt_title;
    private Button btn_neg;
    private Button btn_pos;
    private RatingBar ratingBar;
    /**
     * Set by the setters and read by setLayout to decide which views become visible.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public EvaluationAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    private Dialog dialog;

    public EvaluationAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alert_evaluation_dialog, null);
        ratingBar = view.findViewById(com.zalrorel.winkchat.store2.R.id.rb);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
            }
        });
        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(com.zalrorel.winkchat.store2.R.id.txt_title);
        btn_neg = (Button) view.findViewById(com.zalrorel.winkchat.store2.R.id.btn_neg);
        btn_pos = (Button) view.findViewById(com.zalrorel.winkchat.store2.R.id.btn_pos);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        // Runs after the view fields are set, which it needs. It also resets the rating to 4.
        setGone();
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * 初始化控件
     */
    public EvaluationAlertDialog setGone() {
        if (lLayout_bg != null) {
            txt_title.setVisibility(View.GONE);
            btn_neg.setVisibility(View.GONE);
            btn_pos.setVisibility(View.GONE);
            img_line.setVisibility(View.GONE);
        }
        // ratingBar is used outside the null check, so this method works only after builder().
        ratingBar.setRating(4);
        showTitle = false;
        showMsg = false;
        showPosBtn = false;
        showNegBtn = false;
        return this;
    }

    /**
     * 设置对话框标题
     */
    public EvaluationAlertDialog setTitle(String title) {
        showTitle = true;
        // A null or empty title falls back to the Common_Tip string.
        if (TextUtils.isEmpty(title)) {
            txt_title.setText(context.getString(R.string.Common_Tip));
        } else {
            txt_title.setText(title);
        }
        return this;
    }


    /**
     * 设置确定按钮
     */
    public EvaluationAlertDialog setPositiveButton(String text, final EvaluationAlertDialog.AlertCallback listener) {
        return setPositiveButton(text, -1, listener);
    }

    /**
     * 设置确定按钮
     */
    public EvaluationAlertDialog setPositiveButton(String text, int color, final EvaluationAlertDialog.AlertCallback listener) {
        showPosBtn = true;
        btn_pos.setText(text);

        // color is a color resource id, resolved through ContextCompat.getColor, and -1 selects
        // action_sheet_blue.
        if (color == -1) {
            color = R.color.action_sheet_blue;
        }

        btn_pos.setTextColor(ContextCompat.getColor(context, color));
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The rating is read at click time, and the dialog is dismissed whether or not
                    // a listener was given.
                    listener.onClick(v, ratingBar.getRating());
                }
                dismiss();
            }
        });
        return this;
    }

    /**
     * 设置取消按钮
     */
    public EvaluationAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        return setNegativeButton(text, -1, listener);
    }

    /**
     * 设置取消按钮
     */
    public EvaluationAlertDialog setNegativeButton(String text, int color, final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btn_neg.setText("");
        } else {
            btn_neg.setText(text);
        }

        // As with the positive button, -1 maps to the action_sheet_blue resource.
        if (color == -1) {
            color = R.color.action_sheet_blue;
        }

        btn_neg.setTextColor(ContextCompat.getColor(context, color));
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }

                dismiss();
            }
        });
        return this;
    }


    private void setLayout() {
        // showMsg is only ever set to false in this class, so the title row is shown, blank,
        // whenever setTitle was not called.
        if (!showTitle && !showMsg) {
            txt_title.setText("");
            txt_title.setVisibility(View.VISIBLE);
        }

        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }

        // With neither button set, the positive button is shown blank with a full-width background
        // and just closes the dialog.
        if (!showPosBtn && !showNegBtn) {
            btn_pos.setText("");
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alert_dialog_selector);
            btn_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // With both buttons set, they get left and right backgrounds with a divider between them.
        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alert_dialog_right_selector);
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alert_dialog_left_selector);
            img_line.setVisibility(View.VISIBLE);
        }

        // A single button gets the full-width background.
        if (showPosBtn && !showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alert_dialog_selector);
        }

        if (!showPosBtn && showNegBtn) {
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alert_dialog_selector);
        }
    }

    /**
     * setLayout only makes views visible; hiding them again is done by setGone.
     */
    public void show() {
        setLayout();
        dialog.show();
    }

    public boolean isShowing() {
        // Returns false before builder() has created the dialog.
        if(dialog != null)
            return dialog.isShowing();

        return false;
    }

    public void dismiss()
    {
        if (dialog != null)
            dialog.dismiss();
    }

    public void setAlertCallback(AlertCallback callback) {
    }

    /**
     * rating is the RatingBar's value at the moment of the tap.
     */
    public interface AlertCallback {
        void onClick(View view, float rating);
    }

}
