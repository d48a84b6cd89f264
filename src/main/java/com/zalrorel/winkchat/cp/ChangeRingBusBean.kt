package com.zalrorel.winkchat.cp

/**
 * Posted on RxBus2 when the couple now wears the ring ringId (a mall item id).
 */
class ChangeRingBusBean(val ringId: Int)
