package com.zalrorel.winkchat.model.beans

/**
 * Has no fields, so it carries nothing beyond its type.
 */
class CancelMatch
