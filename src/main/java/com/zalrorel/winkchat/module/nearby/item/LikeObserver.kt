/*
 * These aliases give the viewer's like and unlike result types observer names.
 */
package com.zalrorel.winkchat.module.nearby.item

/**
 * The results of the viewer's like and unlike requests.
 */
typealias LikeObserver = ActivePhotosLikeResult

typealias UnlikeObserver = ActivePhotosUnlikeResult
