/*
 * The primary constructor describes a change to the row at position. The secondary one carries
 * only uid and follow and leaves position at -1, so a receiver can tell the two kinds apart. A
 * null uid becomes an empty string, and setisAtten returns the bean so it can be chained after
 * construction.
 */
package com.zalrorel.winkchat.bus.busBeans

/**
 * A change to a feed shown in the lists: a deletion or like change of the feed at position, or
 * a new follow state of user uid.
 */
class FeedStateBusBean(
    val position: Int,
    val isNear: Boolean,
    val isDelete: Boolean = false,
    val changeOnly: Boolean = false
) {
    enum class Action { UNKONW, UNLINK }

    var action = Action.UNKONW
    var feedId: Long? = null
    var uid: String = ""
    var follow = 0
    var isAtten = false

    constructor(uid: String?, follow: Int) : this(-1, false) {
        this.uid = uid ?: ""
        this.follow = follow
    }

    fun setisAtten(isAtten: Boolean): FeedStateBusBean {
        this.isAtten = isAtten
        return this
    }
}
