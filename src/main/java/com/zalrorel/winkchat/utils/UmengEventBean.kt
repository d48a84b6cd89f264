/*
 * Plain-function forms of the analytics helpers for Java-style callers: each takes the key or
 * context as its first argument and hands on to the matching extension.
 */
package com.zalrorel.winkchat.utils

import android.content.Context

/**
 * One parameter of an analytics event: its name and value.
 */
data class UmengEventBean(val key: String, val value: Any)

fun minus(key: String, value: Any): UmengEventBean = key.minus(value)

/**
 * The analytics events, for callers that name the context first.
 */
fun actionEvent(context: Context, key: String, vararg beans: UmengEventBean) = context.actionEvent(key, *beans)

fun actionEvent2(context: Context, key: String, vararg beans: UmengEventBean) = context.actionEvent2(key, *beans)

/**
 * Here the parameters are String pairs, not UmengEventBean values of Any.
 */
fun justFirebaseEvent(context: Context, key: String, vararg values: Pair<String, String>) = context.justFirebaseEvent(key, *values)
