/*
 * A shared callback that does nothing, for places requiring a no-argument action.
 */
package com.zalrorel.winkchat.utils

internal object SelectVideoDialogNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
