package com.zalrorel.winkchat.bus.busBeans

/**
 * Posted when the couple's ring changes.
 */
class ChangeRingEvent
