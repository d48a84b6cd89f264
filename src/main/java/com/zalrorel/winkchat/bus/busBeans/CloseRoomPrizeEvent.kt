package com.zalrorel.winkchat.bus.busBeans

/**
 * Asks the room's prize draw screen to close.
 */
class CloseRoomPrizeEvent
