package com.zalrorel.winkchat.module.nearby.item

/**
 * The video page of the photo viewer, as its listeners reach the activity and the fragment.
 */
typealias VideoPageHelper = ActivePhotosInitView
