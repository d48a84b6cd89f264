/*
 * Runs on a delete's network result and compares the comment reached through click.owner.initView
 * with the screen's curComment to choose between closing and reloading.
 */
package com.zalrorel.winkchat.module.nearby.comment

import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.NearbyCommentDeleteEvent
import com.zalrorel.winkchat.model.http.NetResult

/**
 * The result of a comment delete. The feed lists are told; the replies screen closes when its own
 * comment went, and otherwise reloads its replies.
 */
internal class DeleteCommentObserver(
    private val click: DeleteConfirmClickListener,
    private val activity: CommentDetailActivity
) : NetResult<Boolean>(activity) {
    override fun onSuccess(result: Boolean) {
        // A false result changes nothing: no event, no close and no reload.
        if (!result) return
        // The event goes out first, so the feed lists update whether the screen then closes or
        // reloads.
        RxBus2.getInstance().post(NearbyCommentDeleteEvent())
        if (click.owner.initView.comment.id == activity.curComment?.id) {
            activity.finish()
        } else {
            // The reload runs with mSinceId at 0, whatever value earlier loads left in it.
            activity.mSinceId = 0
            activity.getCommentDatas()
        }
    }
}
