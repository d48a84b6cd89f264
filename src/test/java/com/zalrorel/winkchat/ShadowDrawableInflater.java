/*
 * A Robolectric shadow that replaces DrawableInflater's inflation by class name: the class is
 * loaded through the application's class loader, checked to be a Drawable, and built with its
 * public no-argument constructor.
 */
package com.zalrorel.winkchat;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;
import android.view.InflateException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the app's own Resources (LanguageManager.LanguageResources) load the framework's drawable classes,
 * such as a spinner's, through the system class loader, which on a device holds the framework. In the JVM it holds an
 * uninstrumented copy of it, whose classes are no Drawable here; this loads them as the rest of the app's are.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {
    @Implementation
    protected Drawable inflateFromClass(String className) {
        try {
            // Reflective failures, such as an unknown class or a missing constructor, come back as
            // an InflateException that carries the class name.
            return RuntimeEnvironment.getApplication().getClassLoader().loadClass(className).asSubclass(Drawable.class)
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new InflateException("Class not a Drawable: " + className, e);
        }
    }
}
