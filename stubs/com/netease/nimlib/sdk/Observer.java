// Stand-in for NetEase IM's Observer (com.netease.nimlib, not served): what an observer service hands its events to.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
