package com.zalrorel.winkchat.utils

/**
 * One parameter of an analytics event: its name and value.
 */
data class UmengEventBean(val key: String, val value: Any)

fun minus(key: String, value: Any): UmengEventBean = key.minus(value)
