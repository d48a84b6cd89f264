package com.zalrorel.winkchat.model.beans

/**
 * Socket push -310: which task groups have something to collect.
 */
class TaskRedBean(
    @JvmField var newbie: Boolean = false,
    @JvmField var daily: Boolean = false,
    @JvmField var advance: Boolean = false,
    var num: Int = 0
)
