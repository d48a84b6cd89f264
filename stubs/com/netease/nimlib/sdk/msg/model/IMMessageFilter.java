// Stand-in for NetEase IM's IMMessageFilter (com.netease.nimlib, not served): an incoming message it ignores is
// neither stored nor handed to the observers.
package com.netease.nimlib.sdk.msg.model;

public interface IMMessageFilter {
    boolean shouldIgnore(IMMessage message);
}
