package com.zalrorel.winkchat.model.beans

/**
 * Posted on RxBus2 when the coin balance changes.
 */
class CoinBean(var coin: Int = 0)
