// Stands in for the MSA device id SDK's MdidSdkHelper. No device id service is here: InitSdk reports the device
// unsupported, with no supplier, and returns a non-zero (failure) code.
package com.bun.miitmdid.core;

import android.content.Context;

public final class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return 1;
    }
}
