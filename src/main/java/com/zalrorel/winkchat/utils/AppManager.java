package com.zalrorel.winkchat.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The app's open screens, oldest first: each BaseActivity adds itself on create and removes itself
 * when it finishes.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<BaseActivity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public Stack<BaseActivity> getActivityStack() {
        return activityStack;
    }

    public void addActivity(BaseActivity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activityStack.remove(activity);
    }

    /**
     * The screen opened last, or null when none is open.
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * The newest open screen of class {@code cls}, or null.
     */
    public Activity findActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).getClass() == cls) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T getActivity(Class<T> cls) {
        return (T) findActivity(cls);
    }

    public AudioRoomActivity findAudioRoomActivity() {
        return getActivity(AudioRoomActivity.class);
    }

    /**
     * How many screens of class {@code cls} are open.
     */
    public int findActivityByNumber(Class<?> cls) {
        int n = 0;
        for (BaseActivity a : activityStack) {
            if (a.getClass() == cls) {
                n++;
            }
        }
        return n;
    }

    public void finishActivity(Class<?> cls) {
        for (BaseActivity a : new ArrayList<>(activityStack)) {
            if (a.getClass() == cls) {
                a.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (BaseActivity a : new ArrayList<>(activityStack)) {
            a.finish();
        }
        activityStack.clear();
    }

    /**
     * A screen that names what it shows by its hash (its own getActivityHash) is not opened
     * twice: when {@code intent} would open one that is already open, that one comes to the front with
     * the intent, and true is returned; otherwise false, and the caller starts the intent.
     */
    public boolean startActivityOfHash(Intent intent) {
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component == null) {
            return false;
        }
        for (BaseActivity a : activityStack) {
            if (!a.getClass().getName().equals(component.getClassName()) || a.isOnFinish()) {
                continue;
            }
            String own = a.getActivityHash();
            if (own.equals(a.getClass().getName() + Integer.toHexString(a.hashCode()))) {
                continue;
            }
            Intent old = a.getIntent();
            a.setIntent(intent);
            String wanted = a.getActivityHash();
            a.setIntent(old);
            if (own.equals(wanted)) {
                a.getApplicationContext().startActivity(new Intent(intent)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        }
        return false;
    }
}
