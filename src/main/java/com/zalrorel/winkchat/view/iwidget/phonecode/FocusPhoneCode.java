/*
 * Lays out five single-character number fields in a row with equal weights and joins them into one
 * code. Each field's TextWatcher moves the focus forward on entry and reports to the shared
 * listener. Each field's key listener turns delete in an empty field into clearing and focusing
 * the previous field. getPhoneCode concatenates the fields in order, and both listener callbacks
 * depend on the length of its result. et_code1 exposes the first field.
 */
package com.zalrorel.winkchat.view.iwidget.phonecode;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Boxes for the digits of an SMS code, one digit each: a digit moves the focus to the next box,
 * delete in an empty box goes back to the one before. Every change reports whether all boxes are
 * filled; filling the last box reports the code.
 */
public class FocusPhoneCode extends LinearLayout {

    public interface onCallbackListener {
        /** All the boxes are filled. */
        void onCallback();

        /**
         * Called after every change in any box with whether all five now hold a character.
         * Implementing it is optional.
         */
        default void onTextCallback(boolean isMatching) {
        }
    }

    public final EditText et_code1;
    /**
     * The array length controls the code length and the next-box, full and last-box checks.
     */
    private final EditText[] boxes = new EditText[5];
    private onCallbackListener listener;

    public FocusPhoneCode(Context context) {
        this(context, null);
    }

    public FocusPhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < boxes.length; i++) {
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // With the one-character limit, the joined code reaches length 5 only when every box
            // holds a character.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            // The loop variable changes each pass, so a final copy lets the listeners know which
            // box they belong to.
            final int index = i;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The focus moves forward only on entry, so clearing a box leaves the focus
                    // where it is. The last box has no next box.
                    if (s.length() == 1 && index < boxes.length - 1) boxes[index + 1].requestFocus();
                    // This is rechecked on every change, so clearing any box reports false.
                    boolean full = getPhoneCode().length() == boxes.length;
                    if (listener != null) {
                        listener.onTextCallback(full);
                        // onCallback fires only when the last box gets its digit while the others
                        // are full. If an earlier gap is filled last, onTextCallback reports true
                        // but onCallback does not fire.
                        if (full && s.length() == 1 && index == boxes.length - 1) listener.onCallback();
                    }
                }
            });
            box.setOnKeyListener((v, keyCode, event) -> {
                // Only the key-down of delete in an already empty box counts, and never in the
                // first box. A box that holds a digit lets the key fall through and erases it
                // normally.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && box.getText().length() == 0 && index > 0) {
                    // Clearing the previous box runs its TextWatcher, which reports to the
                    // listener that the code is no longer full.
                    boxes[index - 1].setText("");
                    boxes[index - 1].requestFocus();
                    // Returning true consumes the key, so the empty box does not handle it as
                    // well.
                    return true;
                }
                return false;
            });
            boxes[i] = box;
            // Width 0 with weight 1 splits the row evenly among the five boxes.
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        et_code1 = boxes[0];
    }

    public void setOnCallbackListener(onCallbackListener listener) {
        this.listener = listener;
    }

    /** The digits entered so far, in order. */
    public String getPhoneCode() {
        StringBuilder code = new StringBuilder();
        // Empty boxes add nothing, so gaps leave no placeholders. For example, digits only in
        // boxes 1 and 3 give a two-character string.
        for (EditText box : boxes) code.append(box.getText());
        return code.toString();
    }
}
