/*
 * Carries task reward values that outside code can read but not set directly, because each field
 * is private and has only a getter.
 */
package com.zalrorel.winkchat.model.beans

class TaskRewardBean {
    private var coin = 0
    private var exp = 0
    private var dbid: Long = 0
    private var force_flush = false

    /**
     * state is a val fixed at 2.
     */
    val state = 2
    fun getCoin(): Int {
        return coin
    }

    fun getExp(): Int {
        return exp
    }

    fun getDbid(): Long {
        return dbid
    }

    fun getForce_flush(): Boolean {
        return force_flush
    }

}
