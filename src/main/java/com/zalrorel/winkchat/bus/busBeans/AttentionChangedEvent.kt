package com.zalrorel.winkchat.bus.busBeans

/**
 * Posted when the user follows or unfollows someone, so lists of follows refresh.
 */
class AttentionChangedEvent
