// Stands in for the Twitter kit's Twitter: initialize sets nothing up, there being no Twitter service here.
package com.twitter.sdk.android.core;

import android.content.Context;

public final class Twitter {
    public static void initialize(Context context) {
    }
}
