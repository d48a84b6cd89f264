/*
 * Result handler of the unlike request sent by CommentLikeClickListener; it reaches the row and
 * the comment through that listener's holder.
 */
package com.zalrorel.winkchat.module.nearby.apply

import com.opensource.svgaplayer.SVGAImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

/**
 * The result of a comment unlike: the comment is no longer liked once the server agrees;
 * otherwise its icon, already cleared, shows it liked again.
 */
class CommentUnlikeObserver(observer: INetObserver, private val click: CommentLikeClickListener) :
    NetResult<Boolean>(observer) {
    override fun onSuccess(result: Boolean) {
        if (result) {
            click.comment.liked = false
        } else {
            // A false reply leaves liked true, so only the icon changed before the request needs
            // undoing.
            click.holder.itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv).setImageResource(R.mipmap.icon_zan_s1)
        }
    }
}
