/*
 * Zero-argument callback whose invoke returns without doing anything.
 */
package com.zalrorel.winkchat.avchat

object FastCallNoop : () -> Unit {
    override fun invoke() {

    }
}
