// Stand-in for NetEase IM's ResponseCode (com.netease.nimlib, not served): the codes this stand-in answers with.
package com.netease.nimlib.sdk;

public final class ResponseCode {
    public static final short RES_SUCCESS = 200;
    /** wrong account or token */
    public static final short RES_EUIDPASS = 302;
    /** not logged in, or not in the chat room */
    public static final short RES_EUNAUTHORIZED = 403;
    /** no such chat room, message or file */
    public static final short RES_ENONEXIST = 404;
    /** too late to revoke */
    public static final short RES_OVERDUE = 508;
    /** the peer has put the sender on the black list */
    public static final short RES_IN_BLACK_LIST = 7101;
    /** the callee is not online */
    public static final short RES_PEER_OFFLINE = 11001;
    public static final short RES_EXCEPTION = 1000;
}
