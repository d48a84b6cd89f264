package com.zalrorel.winkchat.bus.busBeans

/**
 * Asks the home screen to follow the users picked at sign-up (MainHomeActivity.recommendUserIds).
 */
class VipRecommendEvent
