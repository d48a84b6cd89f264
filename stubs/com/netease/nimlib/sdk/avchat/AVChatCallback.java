// Stand-in for NetEase IM's AVChatCallback (com.netease.nimlib, not served): the outcome of a call request.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
