package com.zalrorel.winkchat.bus.busBeans

/**
 * Posted when the voice room roomId is closed.
 */
class CloseRoomEvent(val roomId: Int)
