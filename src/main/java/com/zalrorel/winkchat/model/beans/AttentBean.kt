package com.zalrorel.winkchat.model.beans

/**
 * Socket push -304: someone followed the current user.
 */
class AttentBean(var num: Int = 0)
