package com.zalrorel.winkchat.bus.busBeans

/**
 * Posted after a new feed was published, so feed lists reload.
 */
class NearbyRefreshListEvent
