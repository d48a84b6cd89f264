/*
 * Runs on the OkHttp thread that carries each request and returns the reply unchanged. A static
 * flag makes sure that a burst of 403 replies opens only one dialog.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Watches the API replies for a banned account or device (HTTP 403) and shows the ban dialog
 * once; the dialog's button clears the flag again and logs out.
 */
public class CheckErrorUtil implements Interceptor {
    /**
     * Shared by every client using this class. It stays true from the first 403 until setFh(false)
     * is called.
     */
    private static volatile boolean fh = false;

    public static void setFh(boolean fh) {
        CheckErrorUtil.fh = fh;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 403 && !fh) {
            fh = true;
            // The interceptor runs on a network thread, so the dialog is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                Activity activity = AppManager.getAppManager().currentActivity();
                // When the current activity is null or not a FragmentActivity, no dialog opens and
                // fh stays true.
                if (activity instanceof FragmentActivity) {
                    DialogUtilKtKt.showBeSealed((FragmentActivity) activity, null);
                }
            });
        }
        // The 403 reply still goes back to the caller, whose own error handling also sees it.
        return response;
    }
}
