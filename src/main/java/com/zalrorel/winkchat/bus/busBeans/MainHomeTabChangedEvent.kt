package com.zalrorel.winkchat.bus.busBeans

/**
 * Asks the home screen to switch tab; each subtype names a tab.
 */
open class MainHomeTabChangedEvent
