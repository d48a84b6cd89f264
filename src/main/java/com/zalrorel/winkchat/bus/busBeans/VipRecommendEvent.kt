package com.zalrorel.winkchat.bus.busBeans

/**
 * Asks the home screen to recommend VIP.
 */
class VipRecommendEvent
