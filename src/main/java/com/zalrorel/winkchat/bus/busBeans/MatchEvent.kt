package com.zalrorel.winkchat.bus.busBeans

/**
 * Asks the home screen to open matching.
 */
class MatchEvent
