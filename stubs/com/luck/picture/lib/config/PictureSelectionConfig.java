// Stands in for PictureSelector's PictureSelectionConfig: init keeps the application context, which the
// picker's preferences (SPUtils) read; the app's resource config styles a picker screen this stand-in lacks.
package com.luck.picture.lib.config;

import android.content.Context;

public final class PictureSelectionConfig {
    private static Context appContext;

    public static void init(Context context, Object resourcesConfig) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
