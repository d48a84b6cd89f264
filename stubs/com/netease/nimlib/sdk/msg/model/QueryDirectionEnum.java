// Stand-in for NetEase IM's QueryDirectionEnum (com.netease.nimlib, not served): history older or newer than
// the anchor.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
