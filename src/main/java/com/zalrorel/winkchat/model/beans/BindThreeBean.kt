/*
 * The private fields are read through lowercase getters, while twitter is a public field read
 * directly.
 */
package com.zalrorel.winkchat.model.beans

/**
 * The accounts bound to the user, each null when that kind is not bound.
 */
class BindThreeBean {
    private var phone: String? = null
    private var qq: String? = null
    private var wx: String? = null
    private var fb: String? = null
    @JvmField var twitter: String? = null

    fun getphone() = phone
    fun getqq() = qq
    fun getwx() = wx
    fun getfb() = fb
}
