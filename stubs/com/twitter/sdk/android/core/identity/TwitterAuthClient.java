// Stands in for the Twitter kit's TwitterAuthClient. There is no Twitter sign-in service here: authorize always
// ends in failure, on the main thread, and never hands out a session.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.failure(new TwitterException("Twitter sign-in is not available")));
    }

    public void cancelAuthorize() {
    }

    /**
     * The result is ignored here, unlike the Twitter kit, which hands it to the sign-in in
     * progress to finish it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
