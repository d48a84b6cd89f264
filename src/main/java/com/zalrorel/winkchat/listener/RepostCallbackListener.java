/*
 * Handles the replies of a report flow with one callback object. The callers set the public fields
 * before sending the request, and subclasses override onSuccess and onError for their own
 * handling. A HELP_REPORT reply starts a screenshot upload that has this listener as its callback.
 * Any other reply, or a report whose view cannot be captured, calls onSuccess and shows the
 * confirmation dialog.
 */
package com.zalrorel.winkchat.listener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrorel.winkchat.model.beans.RCallback;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.model.http.retrofit.ResponseType;
import com.zalrorel.winkchat.view.alert.DialogReportReply;

/**
 * Follows a report: once the server took it, a screenshot of curShutView goes up as evidence and
 * the confirmation dialog shows; curListener hears when that is closed or when the report
 * failed. A repost screen hears of its result through onSuccess and onError.
 */
public class RepostCallbackListener implements PostRequest.onCallbackListener {
    public Activity curContent;
    public View curShutView;
    public ReportReplyListener curListener;
    public int curReportId;

    public interface ReportReplyListener {
        void onReportReply();

        void onReportError();
    }

    public void onSuccess(String result) {
    }

    public void onError(Throwable e) {
    }

    @Override
    public void onResponse(ResponseType.type type, String resInfo, RCallback body) {
        // Zero width or height means the view has not been laid out, and createBitmap would reject
        // it, so the flow skips the screenshot and goes straight to onSuccess and the dialog.
        if (type == ResponseType.type.HELP_REPORT && curShutView != null
                && curShutView.getWidth() > 0 && curShutView.getHeight() > 0) {
            Bitmap shot = Bitmap.createBitmap(curShutView.getWidth(), curShutView.getHeight(), Bitmap.Config.ARGB_8888);
            curShutView.draw(new Canvas(shot));
            // This listener is passed as the upload's callback, so the upload's reply comes back
            // through onResponse, and any type other than HELP_REPORT leads to the dialog.
            PostRequest.uploadPhoto(shot, 80, this);
            return;
        }
        onSuccess(resInfo);
        // A finishing activity can no longer show a dialog, so the confirmation is skipped, while
        // onSuccess has still run.
        if (curContent != null && !curContent.isFinishing()) {
            DialogReportReply.show(curContent, () -> {
                if (curListener != null) {
                    curListener.onReportReply();
                }
            });
        }
    }

    @Override
    public void onError(ResponseType.type type, Throwable t, String des) {
        // The shared error handling runs first, then the report screen's callback, then the
        // subclass hook.
        PostRequest.onError(type, t);
        if (curListener != null) {
            curListener.onReportError();
        }
        onError(t);
    }
}
