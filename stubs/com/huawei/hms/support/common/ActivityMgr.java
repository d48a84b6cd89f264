// Stands in for Huawei HMS's ActivityMgr, which tracks the app's activities for HMS; no HMS service is here.
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    public void init(Application application) {
    }
}
