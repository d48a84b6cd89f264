/*
 * Supplies the string keys for call data, in-call state, call config, call type and the need-call
 * flag. It also hands out one shared instance whose entry points take a Context plus a CallProof,
 * an AVChatData or both, for outgoing and incoming calls.
 */
package com.zalrorel.winkchat.module.chat.call;

import android.content.Context;

import com.zalrorel.winkchat.model.beans.CallProof;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public class CallUtil {

    public static final String KEY_CALL_AVCHATDATA = "KEY_CALL_AVCHATDATA";
    public static final String KEY_IN_CALLING = "KEY_IN_CALLING";
    public static final String KEY_CALL_CONFIG = "KEY_CALL_CONFIG";
    public static final String KEY_CALL_TYPE = "KEY_CALL_TYPE";
    public static final String KEY_NEEDCALL = "KEY_NEEDCALL";
    private static final String TAG = CallUtil.class.getSimpleName();
    private static CallUtil instance;

    private CallUtil() {

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each constructing one.
     */
    public static CallUtil getInstance() {
        if (instance == null) {
            synchronized (CallUtil.class) {
                if (instance == null) {
                    instance = new CallUtil();
                }
            }
        }
        return instance;
    }

    public void outComingCallForFriend(Context context, CallProof cp, final AVChatData data, boolean bNeedCall) {
    }

    public void outComingCall2(Context context, CallProof cp, final AVChatData data, String call_device) {
    }

    @Deprecated
    public void outComingCall(Context context, CallProof cp, boolean bNeedCall, String call_device) {
    }

    public void incomingCall(Context context, final AVChatData data) {
    }
}
