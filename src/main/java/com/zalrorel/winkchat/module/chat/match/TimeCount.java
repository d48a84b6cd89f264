/*
 * Counts down with a fixed tick interval and forwards each tick and the finish to an optional
 * TimeCallBack. If a TextView is given, each tick also disables it and shows the remaining whole
 * seconds followed by a localized string resource.
 */
package com.zalrorel.winkchat.module.chat.match;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalrorel.winkchat.R;

public final class TimeCount extends CountDownTimer {

    TextView tv;
    private Context context;
    private TimeCallBack timeCallBack;

    public void setTimeCallBack(TimeCallBack timeCallBack) {
        this.timeCallBack = timeCallBack;
    }

    public TimeCount(Context context, long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        this.context = context;
    }

    @Override
    public void onFinish() {//计时完毕时触发
        // The callback is optional, so the finish is skipped silently when it was never set.
        if (timeCallBack != null) {
            timeCallBack.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        if (timeCallBack != null) {
            timeCallBack.onTick(millisUntilFinished);
        }
        if (tv != null) {
            tv.setEnabled(false);
            // Rounds up, so the label never shows zero while ticking; for example, 4300 ms left
            // gives 4300/1000 = 4, plus 1, which shows 5.
            int time = (int) (millisUntilFinished / 1000) + 1;
            tv.setText(time + context.getString(R.string.Call_WaitConnect));
        }
    }

    public interface TimeCallBack {
        void onFinish();

        void onTick(long millisUntilFinished);
    }

}
