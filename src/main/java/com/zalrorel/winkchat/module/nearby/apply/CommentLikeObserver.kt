/*
 * Result handler of the like request. A true reply sets liked on the listener's comment, so the
 * next tap sends an unlike; a false reply changes nothing.
 */
package com.zalrorel.winkchat.module.nearby.apply

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

/**
 * The result of a comment like: the comment is liked once the server agrees.
 */
class CommentLikeObserver(observer: INetObserver, private val click: CommentLikeClickListener) :
    NetResult<Boolean>(observer) {
    override fun onSuccess(result: Boolean) {
        if (result) click.comment.liked = true
    }
}
