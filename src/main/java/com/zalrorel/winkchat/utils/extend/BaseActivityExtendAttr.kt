/*
 * Shares the JVM class ViewExtendAttrKt with ViewExtendAttr.kt through JvmMultifileClass, so Java
 * callers find baseActivity beside activity. Both getters cast the activity that the wrapper
 * lookup finds.
 */
@file:JvmName("ViewExtendAttrKt")
@file:JvmMultifileClass

package com.zalrorel.winkchat.utils.extend

import android.content.Context
import android.view.View
import com.zalrorel.winkchat.view.BaseActivity

/**
 * The BaseActivity behind a context or view, part of ViewExtendAttrKt (kept apart so the rest of it
 * builds without BaseActivity). Any other activity throws ClassCastException.
 */
val Context.baseActivity: BaseActivity
    get() = activity as BaseActivity

val View.baseActivity: BaseActivity
    get() = context.baseActivity
