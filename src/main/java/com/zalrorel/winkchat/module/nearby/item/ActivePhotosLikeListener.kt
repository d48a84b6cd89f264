/*
 * Implementers supply only the viewer screen that a result is applied to.
 */
package com.zalrorel.winkchat.module.nearby.item

/**
 * Whatever sends a like or unlike from the photo viewer; the result updates activity.
 */
interface ActivePhotosLikeListener {
    val activity: ActivePhotosActivity
}
