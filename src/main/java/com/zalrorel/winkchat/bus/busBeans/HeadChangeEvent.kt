package com.zalrorel.winkchat.bus.busBeans

/**
 * Posted when the user's avatar changed.
 */
class HeadChangeEvent
