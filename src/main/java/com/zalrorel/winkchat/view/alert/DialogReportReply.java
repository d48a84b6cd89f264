/*
 * Shows a single report-confirmation dialog held in a static field. Its OK button cancels the
 * dialog, and each dismissal clears the field and calls the listener's onDismiss.
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.InitView;
import com.zalrorel.winkchat.utils.DialogUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DialogReportReply {

    private static AlertDialog reportDialog;

    public static AlertDialog show(
            Activity activity,
                                   DialogReportReplyListener listener
    ) {

        // While a dialog is held for a live activity, it is returned and the new listener is ignored.
        if( reportDialog!=null){
            Activity owner = findActivity(reportDialog.getContext());
            // Unlike the report list, a held dialog whose context leads to no Activity is still
            // reused. It is replaced only when its activity is finishing or destroyed.
            if (owner == null || (!owner.isFinishing() && !owner.isDestroyed())) {
                return   reportDialog;
            }
            reportDialog = null;
        }
        reportDialog= DialogUtil.showMatchDialog(
                activity,
                R.layout.dialog_new_report_sure, new InitView() {
                    @Override
                    public void initView(View view) {
                        // The OK handler cancels the dialog, and that dismissal reaches the
                        // dismiss listener below, which clears the field.
                        ViewExtendFunKt.click((TextView) view.findViewById(R.id.tv_new_report_ok), 500, new Function1<View, Unit>() {
                            @Override
                            public Unit invoke(View view) {
                                if (reportDialog != null) {
                                    reportDialog.cancel();
                                }
                                return null;
                            }
                        });

                    }
                });
        reportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The field is cleared without checking which dialog was dismissed, and then the
                // listener is notified.
                reportDialog=null;
                listener.onDismiss();
            }
        });

        return reportDialog;
    }

    /**
     * Follows the chain of base contexts until it reaches an Activity, and returns null if the
     * chain ends without one.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }



    public interface  DialogReportReplyListener{
        public void  onDismiss();
    }
}
