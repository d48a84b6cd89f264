/*
 * Formatting helpers that cut values to two decimals without rounding and convert diamond counts
 * to money at 0.005 per diamond.
 */
package com.zalrorel.winkchat.utils

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Text that does not parse as a number is returned unchanged.
 */
fun String.getTwoPointString() = toDoubleOrNull()?.getTwoPointString() ?: this // 截取前两位而不四舍五入

fun Double.getTwoPointString() = decimalFormat.format(this)

val decimalFormat by lazy { DecimalFormat("0.00").apply { roundingMode = RoundingMode.DOWN } } //截取前两位而不四舍五入

val DIAMOND_TO_MONEY_RATE: Double = 0.005 // 钻转换成人民币的汇率

val MONEY_TO_DIAMOND_RATE = 200 // 人民币兑换成钻的汇率

fun Int.formatMoneyValue(): String {
    // Example for 200 diamonds: 200 × 0.005 × 100 = 100, truncated to 100 and divided back to 1.0.
    // Since 200 % 100 is 0, the result prints as "1.0".
    val moneyValue: Double = (this * DIAMOND_TO_MONEY_RATE * 100).toInt() / 100.0
    return if (this % 100 == 0) {
        String.format("%.1f", moneyValue)
    } else {
        String.format("%.2f", moneyValue)
    }
}
