package com.zalrorel.winkchat.module.nearby.comment

import com.zalrorel.winkchat.module.nearby.apply.CommentViewHolder

/**
 * The rows of the replies screen are comment rows like those under a post.
 */
typealias CommentDetailHolder = CommentViewHolder
