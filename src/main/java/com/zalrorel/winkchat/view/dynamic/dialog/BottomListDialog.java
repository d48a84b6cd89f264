/*
 * Bottom-anchored dialog that builds text option rows in code, separated by thin lines, above a
 * cancel button. Options come as a CharSequence list, string resource ids or CharSequence varargs.
 * Once onCreate has found the content container, each setter rebuilds the rows at once; before
 * that, onCreate builds them. Tapping a row dismisses the dialog, then reports the row's index to
 * Callback and its text to CallbackResId, whichever are set. Text sizes and the cancel label are
 * read at build time.
 */
package com.zalrorel.winkchat.view.dynamic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * tab  listview dialog
 */
public class BottomListDialog extends Dialog {
    private LinearLayout contentView;
    private CharSequence cancelTxt;

    /**
     * Starts empty, so a dialog shown without items has only the cancel button. The List overload
     * keeps the caller's list itself, and the other two overloads clear and refill whatever list
     * is held.
     */
    private List<CharSequence> itemList = new ArrayList<>();
    private Callback callback;
    private CallbackResId mCallbackResId;
    private int cancelTextSize;

    private int itemTextSize;

    public BottomListDialog(Context context) {
        super(context, R.style.normalCustomDialog);
    }

    public void setItemTextSize(int textSize) {
        this.itemTextSize = textSize;
    }

    public void setCancelTextSize(int textSize) {
        this.cancelTextSize = textSize;
    }

    public void setCancelTxt(CharSequence txt) {
        this.cancelTxt = txt;
    }

    public void setItemList(List<CharSequence> list) {
        // Null keeps the previous items. The other overloads also ignore empty arrays, but an
        // empty List is accepted and clears the rows.
        if (list == null) {
            return;
        }
        itemList = list;
        // contentView is assigned in onCreate, so before that the rows are built by onCreate
        // instead.
        if (contentView != null) addView();
    }

    public void setItemList(int... ress) {
        if (ress == null || ress.length <= 0) {
            return;
        }
        itemList.clear();
        for (int i = 0; i < ress.length; i++) {
            // Each id is resolved to its string once, at call time.
            itemList.add(getContext().getString(ress[i]));
        }
        if (contentView != null) addView();
    }

    public void setItemList(CharSequence... txts) {
        if (txts == null || txts.length <= 0) {
            return;
        }
        itemList.clear();
        for (int i = 0; i < txts.length; i++) {
            itemList.add(txts[i]);
        }
        if (contentView != null) addView();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCallbackResId(CallbackResId callback) {
        this.mCallbackResId = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_list);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 90% of the screen width, for example 972 px on a 1080 px screen. Height wraps the rows.
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.9f);
        win.setAttributes(lp);

        contentView = (LinearLayout) findViewById(com.facebook.login.R.id.content);

        findViewById(com.zalrorel.winkchat.store2.R.id.cancel).setOnClickListener(view -> dismiss());
        addView();
    }

    private void addView() {
        // Clears the rows of an earlier build so repeated setItemList calls don't stack
        // duplicates.
        if (contentView.getChildCount() > 0) {
            contentView.removeAllViews();
        }
        int fontColor = Color.parseColor("#666666");
        // Rows are 52 dp and dividers 1 dp, converted to pixels for the current density.
        int height = ScreenUtil.dip2px(getContext(), 52);
        int lineHeight = ScreenUtil.dip2px(getContext(), 1);
        int size;

        for (int i = 0; i < itemList.size(); ++i) {
            TextView txt = new TextView(getContext());
            // A positive itemTextSize is taken as sp. Zero or negative falls back to 14 sp.
            size = itemTextSize > 0 ? itemTextSize : 14;
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
            txt.setTextColor(fontColor);
            txt.setText(itemList.get(i));
            // -1 is MATCH_PARENT, so each row spans the container's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height);
            params.gravity = Gravity.CENTER;
            txt.setGravity(Gravity.CENTER);
            contentView.addView(txt, params);
            // The lambda needs an effectively final copy of the loop index.
            int finalI = i;
            txt.setOnClickListener(view -> {
                // Dismisses before notifying. If both callbacks are set, both run, index first.
                dismiss();
                if (callback != null) {
                    callback.onItemClick(finalI);
                }
                if (mCallbackResId != null) {
                    mCallbackResId.onItemClick(itemList.get(finalI).toString());
                }
            });

            // Dividers go only between rows, so n items get n-1 lines.
            if (i < itemList.size() - 1) {
                // 中间
                View view = new View(getContext());
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, lineHeight);
                view.setBackgroundResource(R.color.color_1acbd3d9);
                contentView.addView(view, params1);
            }
        }

        // The default label is stored in the field, so later rebuilds reuse it.
        if (cancelTxt == null) {
            cancelTxt = getContext().getString(R.string.Common_Cancel);
        }
        TextView cancel = (TextView) findViewById(com.zalrorel.winkchat.store2.R.id.cancel);
        // Cancel size uses cancelTextSize if positive, else itemTextSize if positive, else 14. For
        // example, item 16 and cancel 0 give 16.
        size = itemTextSize <= 0 ? 14 : itemTextSize;
        if (cancelTextSize > 0) {
            size = cancelTextSize;
        }
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        cancel.setText(cancelTxt);
    }

    public interface Callback {
        void onItemClick(int pos);
    }

    public interface CallbackResId {
        void onItemClick(String pos);
    }
}
