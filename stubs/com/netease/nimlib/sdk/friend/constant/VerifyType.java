// Stand-in for NetEase IM's VerifyType (com.netease.nimlib, not served): a friend request the other side answers.
package com.netease.nimlib.sdk.friend.constant;

public enum VerifyType {
    VERIFY_REQUEST
}
