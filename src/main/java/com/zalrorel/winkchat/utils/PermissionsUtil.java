/*
 * Wraps the platform's runtime permission flow. requestPermission checks each permission and
 * answers at once when all are granted; otherwise it files the callback under a fresh request code
 * before asking. The screen must pass its own onRequestPermissionsResult to the static method of
 * that name, which takes the callback back by code and reports one outcome. Pending callbacks are
 * static, shared by every screen and guarded by locking the map; further helpers cover installing
 * packages, notifications and a dialog leading to the app's settings.
 */
package com.zalrorel.winkchat.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalrorel.winkchat.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions through the platform: asks for those not yet granted and tells the callback
 * the outcome once the screen hands the result on to {@link #onRequestPermissionsResult}.
 */
public class PermissionsUtil {
    /**
     * A shared instance bound to no callback; init binds one for instance-style use through
     * onRequesPermission.
     */
    public static final PermissionsUtil INSTANCE = new PermissionsUtil(null);
    public static final String PERMISSION_MICRO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Keyed by request code; an entry lives from requestPermission until the matching result
     * removes it.
     */
    private static final Map<Integer, OnRequestPermissionCallBack> pending = new HashMap<>();
    /**
     * Codes start at 0x3000 and rise by one per request, so a result is matched to the request
     * that made it even when several are in flight.
     */
    private static int nextRequestCode = 0x3000;

    private final OnRequestPermissionCallBack callBack;

    private PermissionsUtil(OnRequestPermissionCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The outcome of a request. Granted: {@link #onPermissionOk}, which by default calls
     * {@link #granted}; refused: {@link #onPermissionError}, or {@link #onPermissionNotAsking}
     * when the system will not ask again.
     */
    public interface OnRequestPermissionCallBack {
        /**
         * Every method has a default, so an implementer overrides just the outcomes it needs;
         * onPermissionOk forwards to granted.
         */
        default void granted() {
        }

        default void onPermissionOk() {
            granted();
        }

        default void onPermissionError(String permission) {
        }

        default void onPermissionNotAsking(String permission) {
        }
    }

    /**
     * Makes onPermissionOk mandatory for subclasses, so granted runs only if the subclass calls
     * it.
     */
    public abstract static class OnOkPermissionCallBack implements OnRequestPermissionCallBack {
        @Override
        public abstract void onPermissionOk();
    }

    public static PermissionsUtil init(OnRequestPermissionCallBack callBack) {
        return new PermissionsUtil(callBack);
    }

    public void onRequesPermission(Activity activity, String... permissions) {
        requestPermission(activity, callBack, permissions);
    }

    public static boolean isHavePermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Context context, OnRequestPermissionCallBack callBack, String... permissions) {
        boolean all = true;
        for (String p : permissions) {
            // Every permission is checked without stopping early; the result is true only when all
            // are granted, and an empty list counts as all granted.
            all &= isHavePermission(context, p);
        }
        if (all) {
            callBack.onPermissionOk();
            return;
        }
        int code;
        // Taking the code and storing the callback under one lock keeps requests on different
        // threads from sharing a code.
        synchronized (pending) {
            code = nextRequestCode++;
            pending.put(code, callBack);
        }
        // The context must be an Activity or the cast fails; the callback is stored before the
        // request goes out, so it is in place whenever the result arrives.
        ActivityCompat.requestPermissions((Activity) context, permissions, code);
    }

    /**
     * Asks for the permissions without waiting for the outcome.
     */
    public static void aRequestPermission(Activity activity, String[] permissions) {
        // Request code 0 is not among the stored codes, so onRequestPermissionsResult drops its
        // result.
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        OnRequestPermissionCallBack callBack;
        synchronized (pending) {
            // Removing and not just reading makes each callback fire at most once, even if a
            // result is delivered twice.
            callBack = pending.remove(requestCode);
        }
        // The platform hands back an empty permissions array when a request is interrupted; the
        // callback is then dropped with no outcome.
        if (callBack == null || permissions.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // Stops at the first refusal: with CAMERA granted and RECORD_AUDIO refused, only
            // RECORD_AUDIO is reported. A missing grant result counts as refused.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // After a refusal the rationale flag is true while the system would still ask, and
                // false once the user chose not to be asked again, which routes to
                // onPermissionNotAsking.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    callBack.onPermissionError(permissions[i]);
                } else {
                    callBack.onPermissionNotAsking(permissions[i]);
                }
                return;
            }
        }
        callBack.onPermissionOk();
    }

    /**
     * Installing a downloaded update needs the user's leave from Android 8 on.
     */
    public static void requestInstallAppPermission(Activity activity, OnRequestPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls()) {
            callBack.onPermissionOk();
        } else {
            // No request is made here; a refusal comes back as onPermissionError with
            // REQUEST_INSTALL_PACKAGES, leaving the caller to send the user to settings.
            callBack.onPermissionError(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        }
    }

    public static boolean notificationsIsEnabled(Context context) {
        // Reflects the app-wide notification switch, not individual channels.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Tells the user, in {@code message}, how to grant a refused permission, with a way to the app's
     * system settings.
     */
    public static void showRemindDialog(Context context, String message) {
        // The positive button opens this app's details page through a package uri, and cancel only
        // closes the dialog; the context must be one that can show a dialog, such as an activity.
        new AlertDialog.Builder(context)
                .setTitle(R.string.Common_Tips)
                .setMessage(message)
                .setNegativeButton(R.string.Common_Cancel, null)
                .setPositiveButton(R.string.Dynamic_GoSetting, (dialog, which) -> context.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null))))
                .show();
    }
}
