/*
 * Adapts Retrofit's Callback to the listener, adding the type given at construction so one
 * listener can tell several requests apart.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import com.zalrorel.winkchat.model.beans.RCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a reply, or a failure, to a PostRequest.onCallbackListener tagged with the request kind.
 */
public class LtCallBack<T extends RCallback> implements Callback<T> {
    private final ResponseType.type type;
    private final PostRequest.onCallbackListener listener;

    public LtCallBack(ResponseType.type type, PostRequest.onCallbackListener listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A null listener drops the reply silently.
        if (listener != null) {
            // body() is null for replies that are not 2xx, and message() is the HTTP status text.
            listener.onResponse(type, response.message(), response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (listener != null) {
            // The message may be null when t has none.
            listener.onError(type, t, t.getMessage());
        }
    }
}
