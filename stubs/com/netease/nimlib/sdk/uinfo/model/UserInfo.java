// Stand-in for NetEase IM's UserInfo (com.netease.nimlib, not served): whom a notification names.
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getAccount();

    String getName();

    String getAvatar();
}
