// Stands in for pickerview's TimePickerView (com.bigkoo.pickerview, not served), for the listener type the app
// hands a picked date to.
package com.bigkoo.pickerview;

import android.view.View;

import java.util.Date;

public class TimePickerView {
    private TimePickerView() {
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }
}
