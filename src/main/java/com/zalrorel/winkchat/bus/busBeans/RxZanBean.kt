package com.zalrorel.winkchat.bus.busBeans

/**
 * A like (isLike true) or unlike of feed feedId, sent by the list or screen PositionTag.
 */
class RxZanBean(val feedId: Long?, val PositionTag: String?, val isLike: Boolean)
