package com.zalrorel.winkchat.model

/**
 * Posted on RxBus2 when the current user's profile was refreshed, so screens showing it redraw.
 */
class ThisUserRefreshBean
