package com.zalrorel.winkchat.view.user

/**
 * The block request of the profile's more dialog: the user to block and what runs once it is done.
 */
class UserInfoActivityMoreDialogApplyLambda12(val userId: String, val listener: () -> Unit)
