/*
 * Only connection failures (IOException) are retried. A reply that arrives, even an HTTP error, is
 * returned at once.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests marked with a "retry:N" header are sent again up to N times when the connection fails;
 * the header itself is not sent.
 */
public class RetryInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String retry = request.header("retry");
        if (retry == null) {
            return chain.proceed(request);
        }
        // The header is removed before the first send, so every attempt goes out without it.
        request = request.newBuilder().removeHeader("retry").build();
        // Surrounding spaces are trimmed; text that is not a number throws NumberFormatException.
        int retries = Integer.parseInt(retry.trim());
        // Example: with "retry:2", attempts 0 and 1 fail and loop, and attempt 2 rethrows, so
        // there are three sends at most. With N at 0 or below, there is only one send.
        for (int attempt = 0; ; attempt++) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                if (attempt >= retries) {
                    throw e;
                }
            }
        }
    }
}
