// Stands in for pickerview's OptionsPickerView (com.bigkoo.pickerview, not served): a dialog with a bar (cancel,
// title, submit, or the caller's own layout) over one or two option wheels; with linkage, the second wheel shows
// the list that belongs to the first wheel's option. returnData (or submit) hands the picked indexes to the
// OnOptionsSelectListener. No caller sets a third level, so there are two wheels.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.List;

public class OptionsPickerView<T> {
    private final Builder builder;
    private final Dialog dialog;
    private final LinearLayout root;
    private final WheelView[] wheels = new WheelView[2];
    private List<List<T>> options2;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (builder.layoutRes != 0) {
            View bar = LayoutInflater.from(context).inflate(builder.layoutRes, root, false);
            root.addView(bar);
            if (builder.customListener != null) {
                builder.customListener.customLayout(bar);
            }
        } else {
            LinearLayout bar = new LinearLayout(context);
            bar.addView(barText(builder.cancelText, builder.subCalSize, builder.cancelColor, v -> dismiss()));
            TextView title = barText(builder.titleText, builder.titleSize, builder.titleColor, null);
            bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(barText(builder.submitText, builder.subCalSize, builder.submitColor, v -> {
                returnData();
                dismiss();
            }));
            root.addView(bar);
        }
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            WheelView wheel = new WheelView(context, null);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                    context.getResources().getDisplayMetrics()));
            wheel.setCyclic(builder.cyclic[i]);
            wheel.setLabel(builder.labels[i]);
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Once the first wheel settles, the second goes back to its first row here, while the
        // library keeps the second wheel's row, clamped to the end of the new list.
        wheels[0].setOnItemSelectedListener(index -> {
            if (builder.linkage && options2 != null) {
                wheels[1].setItems(options2.get(index));
                wheels[1].setCurrentItem(0);
            }
        });
        root.addView(row);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The picker is always a Dialog here, while in the library isDialog false attaches it at
        // the bottom of the activity's view instead.
        window.setGravity(builder.dialog ? Gravity.CENTER : Gravity.BOTTOM);
    }

    private TextView barText(String text, int sizeSp, int color, View.OnClickListener onClick) {
        TextView view = new TextView(builder.context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * builder.context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(onClick);
        return view;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options2 = options2;
        wheels[0].setItems(options1);
        wheels[0].setCurrentItem(builder.selectOptions[0]);
        wheels[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        if (options2 != null) {
            wheels[1].setItems(options2.get(builder.linkage ? wheels[0].getCurrentItem() : 0));
            wheels[1].setCurrentItem(builder.selectOptions[1]);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the picked indexes to the listener. */
    public void returnData() {
        // root is passed as the view here, while the library passes the view given to show(View),
        // which is null after a plain show().
        builder.listener.onOptionsSelect(wheels[0].getCurrentItem(),
                options2 == null ? 0 : wheels[1].getCurrentItem(), 0, root);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /** Called with the caller's own bar layout once it is inflated. */
    public interface CustomListener {
        void customLayout(View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String cancelText = "Cancel";
        private String submitText = "OK";
        private String titleText = "";
        private int titleSize = 18;
        private int subCalSize = 17;
        private int contentTextSize = 18;
        private int titleColor = Color.BLACK;
        private int submitColor = Color.BLUE;
        private int cancelColor = Color.BLUE;
        private boolean linkage = true;
        private String[] labels = new String[3];
        private boolean[] cyclic = new boolean[3];
        private int[] selectOptions = new int[3];
        private boolean outSideCancelable = true;
        private boolean dialog;
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setSubCalSize(int subCalSize) {
            this.subCalSize = subCalSize;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setLinkage(boolean linkage) {
            this.linkage = linkage;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            labels = new String[] {label1, label2, label3};
            return this;
        }

        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            cyclic = new boolean[] {cyclic1, cyclic2, cyclic3};
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            selectOptions = new int[] {option1, option2, option3};
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        /** true shows the picker in the middle of the screen, false at the bottom. */
        public Builder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        /** The caller's own bar layout, in place of cancel, title and submit. */
        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
