package com.zalrorel.winkchat.bus.busBeans

/**
 * Posted after coins were bought.
 */
class ChargeSuccessEvent
