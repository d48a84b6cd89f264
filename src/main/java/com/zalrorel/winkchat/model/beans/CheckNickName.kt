/*
 * Single-flag reply; exist starts false.
 */
package com.zalrorel.winkchat.model.beans

class CheckNickName {
    var exist: Boolean = false
}
