package com.zalrorel.winkchat.bus.busBeans

/**
 * 专门传输未读消息数的消息
 */
data class UnReadMsgEvent(val unReadNum: Int)
