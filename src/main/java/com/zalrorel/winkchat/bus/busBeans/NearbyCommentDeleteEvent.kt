package com.zalrorel.winkchat.bus.busBeans

/**
 * Posted when a comment on a feed was deleted, so feed lists reload.
 */
class NearbyCommentDeleteEvent
