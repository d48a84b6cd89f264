/*
 * Checks each request against the configured fragments. The first match gets 120-second connect,
 * read and write timeouts for that call only; any other request proceeds with the client's
 * timeouts.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Gives the requests to the given paths, such as video uploads, longer timeouts than the
 * client's.
 */
public class DynamicTimeoutInterceptor implements Interceptor {
    private static final int LONG_TIMEOUT_SECONDS = 120;
    private final String[] paths;

    public DynamicTimeoutInterceptor(String... paths) {
        this.paths = paths;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The match is a substring test on the whole URL, query included. With no paths given,
        // every request keeps the defaults.
        String url = chain.request().url().toString();
        for (String path : paths) {
            if (url.contains(path)) {
                return chain.withConnectTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .withReadTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .withWriteTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .proceed(chain.request());
            }
        }
        return chain.proceed(chain.request());
    }
}
