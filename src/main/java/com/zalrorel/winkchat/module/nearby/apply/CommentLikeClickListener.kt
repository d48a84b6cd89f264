/*
 * Like button handler of a comment row. For a logged-in user, a liked comment gets the plain icon
 * at once and an unlike request. An unliked comment plays the zan animation and sends a like
 * request alongside it. Both requests run on the io scheduler and report on the main thread. Their
 * observers receive this listener so they can reach holder and comment, and comment.liked changes
 * only in those observers, once the server answers.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.os.Build
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.opensource.svgaplayer.SVGAImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Toggles the like state of a comment, sending an unlike or a like request depending on
 * comment.liked.
 */
class CommentLikeClickListener(
    v: View,
    time: Int,
    interval: Int,
    val holder: CommentViewHolder,
    val comment: Comment
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(clickedView: View?) {
        // A null view is only reported; the login check and the request still run.
        if (clickedView == null) {
            uploadNullPointerException()
        }
        // holder.context must be a BaseActivity or the cast throws; any state other than LOGINED
        // ends the click with no request sent.
        val isLogin = UserManager.getInstance().judgeLoginAndShowDialog(holder.context as BaseActivity)
        if (isLogin.first === UserManager.LoginState.LOGINED) {
            // The branch reads the local liked flag, which flips only in the observers. Until a
            // reply arrives, another tap takes the same branch.
            if (comment.liked) {
                // Below Lollipop the icon is left unchanged, but the unlike request is still sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The unliked icon goes in before the request. If the reply is false,
                    // CommentUnlikeObserver puts icon_zan_s1 back.
                    holder.itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)
                        .setImageResource(R.mipmap.icon_zan_u1)

                }
                // comment.liked is not changed here; the observer receives this listener.
                PostRequest.getPostRequest().commentUnlike(comment?.id)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        CommentUnlikeObserver(
                            holder.context,
                            this
                        )
                    )
            } else {
                // Image and padding are cleared so the like animation draws across the whole view.
                holder.itemView?.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)?.setImageResource(0)
                holder.itemView?.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)?.setPadding(0, 0, 0, 0)
                // tag -11 marks a running like animation; it is cleared once the animation has finished
                holder.itemView?.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)?.setTag(-11, "")
                // The callback finds the view again from holder.itemView, so it acts on whatever
                // view the row holds at that moment.
                holder.itemView?.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)?.showSvga("zan") {
                    // If the tag is already gone, the callback stops without restoring padding or
                    // icon.
                    holder.itemView?.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)?.getTag(-11)
                        ?: return@showSvga
                    // Padding returns to dp25, the value setData applies, so the icon matches the
                    // other rows again.
                    holder.itemView?.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)?.setPadding(
                        holder.dp25,
                        holder.dp25,
                        holder.dp25,
                        holder.dp25
                    )
                    // icon_zan_s1 is the liked icon, the same one setData shows for a liked
                    // comment.
                    holder.itemView?.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)
                        ?.setImageResource(R.mipmap.icon_zan_s1)
                    // Clearing the tag last marks the animation as finished.
                    holder.itemView?.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)?.setTag(-11, null)

                }
                // The like request is sent at once and does not wait for the animation to end.
                PostRequest.getPostRequest().commentLike(comment?.id)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        CommentLikeObserver(
                            holder.context,
                            this
                        )
                    )
            }
        }
    }
}
