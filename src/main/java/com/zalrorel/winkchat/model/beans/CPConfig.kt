/*
 * Both values start at 0.
 */
package com.zalrorel.winkchat.model.beans

/**
 * Couple settings from the config: the coins a one-sided break-up costs and the days it takes.
 */
class CPConfig {
    var divorce_coin: Int = 0
    var divorce_days: Int = 0
}
