package com.zalrorel.winkchat.utils

/**
 * A confirm dialog's settings: whether confirming closes it.
 */
class CommonDialogUtils(var autoFinish: Boolean = true)

/**
 * What a confirm dialog's buttons act on: its settings and the listener told true on confirm,
 * false on deny.
 */
class CommonDialogShowDialog(val commonDialogUtils: CommonDialogUtils, val listener: (Boolean) -> Unit)
