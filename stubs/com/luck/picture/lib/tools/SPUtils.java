// Stands in for PictureSelector's SPUtils: its own shared preferences, on the context given to
// PictureSelectionConfig.init.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.content.SharedPreferences;
import com.luck.picture.lib.config.PictureSelectionConfig;

public final class SPUtils {
    private static SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils(PictureSelectionConfig.getAppContext()
                    .getSharedPreferences("PictureSpUtils", Context.MODE_PRIVATE));
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
