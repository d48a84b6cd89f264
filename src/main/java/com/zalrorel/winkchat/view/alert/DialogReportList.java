/*
 * Shows one report-reason bottom sheet at a time, held in a static field. show reuses the held
 * dialog while the activity that owns it is alive; otherwise it builds a new sheet whose list
 * adapter passes the picked position to the listener and then dismisses the sheet. Each dismissal
 * clears the field and calls the listener's onDismiss.
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.InitView;
import com.zalrorel.winkchat.utils.DialogUtil;
import com.zalrorel.winkchat.view.adapter.MatchReportAdapter;

public class DialogReportList {

    /**
     * Null when no sheet is held, either before the first show or after a dismissal.
     */
    private static AlertDialog alertReportDialog;

    public static AlertDialog show(
                                   Activity context,
                                   DialogReportListClickListener listener
                                   ) {

        // While a dialog is held for a live activity, it is returned as is and the new listener is ignored.
        if(   alertReportDialog!=null){
            // A finishing or destroyed owner, or one that cannot be found, marks the held sheet as
            // stale, so a new one replaces it.
            Activity owner = ownerOf(alertReportDialog);
            if (owner != null && !owner.isFinishing() && !owner.isDestroyed()) {
                return   alertReportDialog;
            }
            alertReportDialog = null;
        }
         alertReportDialog= DialogUtil.showBottomDialog(
                context,
                R.layout.jubao_layout, new InitView() {
                    @Override
                    public void initView(View view) {
                        RecyclerView recyclerView=view.findViewById( R.id.match_report);
                        DialogUtil.updateReportBottomDialog(context,recyclerView);
                        // The cast relies on updateReportBottomDialog having set a
                        // MatchReportAdapter on the list.
                        MatchReportAdapter adapter=(MatchReportAdapter)(recyclerView.getAdapter());
                        adapter.setReportItemclickListener(new MatchReportAdapter.ReportItemclickListener() {
                            @Override
                            public void onItemclick(int postion) {
                                listener.onItemclick(postion);
                                // The listener gets the position first; the dismissal then
                                // triggers onDismiss, so both calls arrive in that order.
                                alertReportDialog.dismiss();

                            }
                        });
                    }
                });
         alertReportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The field is cleared only if it still holds this dialog, so a late
                        // dismiss of an older sheet leaves a newer one in place.
                        if (alertReportDialog == dialogInterface) {
                            alertReportDialog=null;
                        }
                        listener.onDismiss();
                    }
                });

        return alertReportDialog;
    }

    /**
     * Follows the chain of base contexts until it reaches an Activity, and returns null if the
     * chain ends without one.
     */
    private static Activity ownerOf(AlertDialog dialog) {
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }





    public interface  DialogReportListClickListener{
        public void onItemclick(int postion);
        public void  onDismiss();
    }
}
