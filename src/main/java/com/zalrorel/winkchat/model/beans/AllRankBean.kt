/*
 * One ranking page as the server returns it; items may be null.
 */
package com.zalrorel.winkchat.model.beans

/**
 * A page of the charm or wealth ranking; cd is the number of seconds until it is refreshed.
 */
class AllRankBean {
    var cd: Int = 0
    var items: MutableList<AllRankItemBean>? = null
}
