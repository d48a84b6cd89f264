// Stand-in for NetEase IM's AbortableFuture (com.netease.nimlib, not served): the outcome of a request this
// stand-in has already carried out, handed to the callback on the main thread as the SDK does.
package com.netease.nimlib.sdk;

public class AbortableFuture<T> {
    final int code;
    final T result;

    AbortableFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public static <T> AbortableFuture<T> of(T result) {
        return new AbortableFuture<>(ResponseCode.RES_SUCCESS, result);
    }

    public static <T> AbortableFuture<T> failed(int code) {
        return new AbortableFuture<>(code, null);
    }

    public void setCallback(RequestCallback<? super T> callback) {
        if (callback == null) return;
        NimServer.post(() -> {
            // Never onException here, which the SDK calls when a request throws.
            if (code == ResponseCode.RES_SUCCESS) callback.onSuccess(result);
            else callback.onFailed(code);
        });
    }
}
