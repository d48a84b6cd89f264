package com.zalrorel.winkchat.bus.busBeans

/**
 * The city found by the last location fix.
 */
class GPSEvent(val cityName: String?, val cityCode: String?)
