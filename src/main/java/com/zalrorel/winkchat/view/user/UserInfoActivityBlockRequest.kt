package com.zalrorel.winkchat.view.user

/**
 * The block request of the profile's more dialog: the user to block and what runs once it is done.
 */
class UserInfoActivityBlockRequest(val userId: String, val listener: () -> Unit)
