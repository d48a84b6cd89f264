/*
 * Process-wide singleton holding the in-call flag, whether the call came from a friend, and one
 * incoming-call listener. The launchTimeout runnable, once posted on the "default" handler with a
 * 3000 ms delay, clears the in-call flag, and activityLaunched removes it from that handler, so
 * the flag is cleared only if the launch is not confirmed in time. launchActivity posts its task
 * on the same handler after 200 ms.
 */
package com.zalrorel.winkchat.module.chat.call;

import android.app.Activity;
import android.os.Handler;

import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * 视频聊天
 */
public class VideoChatProfile {
    private boolean isAVChatting = false;
    /**
     * Kept as one instance so removeCallbacks can find it by identity.
     */
    private Runnable launchTimeout = new Runnable() {
        @Override
        public void run() {
            setAVChatting(false);
        }
    };
    private boolean isFromFriend;

    public boolean isFromFriend() {
        return isFromFriend;
    }

    public void setFromFriend(boolean fromFriend) {
        isFromFriend = fromFriend;
    }


    /**
     * Holder idiom: the JVM initializes this nested class, and so the instance, once and
     * thread-safely on the first getInstance call.
     */
    private static class InstanceHolder {
        public static final VideoChatProfile instance = new VideoChatProfile();
    }

    public static VideoChatProfile getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isAVChatting() {
        return isAVChatting;
    }

    public void setAVChatting(boolean AVChatting) {
        isAVChatting = AVChatting;
    }

    public Activity getCurrentActivity() {
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity == null) {
            activity = AppManager.getAppManager().currentActivity();
        }
        return activity;
    }

    public void launchActivity(AVChatData data) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
            }
        };
        HandlerPool.INSTANCE.postDelayed(200L, task, "default");
    }

    public void activityLaunched() {
        HandlerPool.INSTANCE.getHandler("default", true).removeCallbacks(launchTimeout);
    }

    private void launchActivityTimeout() {
        Handler handler = HandlerPool.INSTANCE.getHandler("default", true);
        // Removing first leaves at most one pending timeout, so a repeat call restarts the
        // three-second window instead of stacking a second one.
        handler.removeCallbacks(launchTimeout);
        handler.postDelayed(launchTimeout, 3000);
    }

    private VideoChatProfile.incomingCallListener incomingCallListener;

    public void setIncomingCallListener(
            VideoChatProfile.incomingCallListener lisenter) {
        incomingCallListener = lisenter;
    }

    public VideoChatProfile.incomingCallListener getIncomingCallListener() {
        return incomingCallListener;
    }

    public interface incomingCallListener {
        void launchActivity(AVChatData data);
    }
}
