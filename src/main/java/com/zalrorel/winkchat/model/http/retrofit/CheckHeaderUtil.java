/*
 * Builds each request anew from the original, so headers set by the caller survive unless named
 * here. header() replaces any value already present under the same name.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.utils.LanguageManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the signed headers to every API request: timestamp (seconds), appkey, Accept-Language,
 * the session token and sign over the request's path. A token given by the request itself stays.
 */
public class CheckHeaderUtil implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The same seconds value goes into the timestamp header and into the sign, so the server
        // can recompute the sign.
        long time = System.currentTimeMillis() / 1000;
        Request.Builder builder = request.newBuilder()
                .header("timestamp", String.valueOf(time))
                .header("appkey", "YOUR_APP_KEY")
                .header("Accept-Language", LanguageManager.getAppCode())
                .header("sign", Sha1.INSTANCE.getSecurityAppKey(request.url().encodedPath(), time, "YOUR_APP_SECRET"));
        // A null token from UserManager is sent as an empty token header.
        if (request.header("token") == null) {
            String token = UserManager.getInstance().getToken();
            builder.header("token", token == null ? "" : token);
        }
        return chain.proceed(builder.build());
    }
}
