/*
 * All fields are numbers that start at 0 until filled.
 */
package com.zalrorel.winkchat.model.beans

/**
 * One withdrawal bill; time is in seconds.
 */
class CashDetailsBean {
    var id: Long = 0
    var diamond: Int = 0
    var status: Int = 0
    var time: Int = 0
}
