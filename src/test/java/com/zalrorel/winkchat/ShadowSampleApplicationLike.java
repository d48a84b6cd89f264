/*
 * A Robolectric shadow for SampleApplicationLike's process lookup that answers every pid with the
 * application's package name, so the lookup returns the package name inside the JVM.
 */
package com.zalrorel.winkchat;

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: on a device /proc/<pid>/cmdline holds the app's process name, which
 * SampleApplicationLike reads to run its main-process set-up. Robolectric runs the app in the JVM's
 * process, whose /proc entry names java, so this answers what the device would: the package name.
 */
@Implements(SampleApplicationLike.class)
public class ShadowSampleApplicationLike {
    @Implementation
    protected static String getProcessName(int pid) {
        // The pid is ignored.
        return RuntimeEnvironment.getApplication().getPackageName();
    }
}
