package com.zalrorel.winkchat.utils

/**
 * The picker's look as the app sets it up at start; the picker stand-in has no screen to style,
 * so there is nothing to set.
 */
class PictureResourcesConfig
