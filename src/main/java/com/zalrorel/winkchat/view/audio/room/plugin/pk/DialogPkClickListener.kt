/*
 * Handles a tap on a row in the PK vote dialog, given the adapter position. While the PK is
 * closed, a tap only cancels a pending timer whose Runnable is stored as a tag on the surrounding
 * llRoot, then hides the countdown text. Otherwise it posts a vote for that player on the
 * fragment's main scope. On success it shows a toast, records voted_id on the fragment's roomPk
 * and rebinds the whole list.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.zalrorel.winkchat.utils.main

class DialogPkClickListener(private val adapter: BaseAdapterOneType<RoomPk.RoomPKPlayer>, private val owner: DialogPkAdapter) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // No vote is sent once the PK is closed; the tag is cleared so the same Runnable is not
        // removed twice.
        if (owner.voteFragment.pkIsClose) {
//关闭后点击 如果有发送礼物的定时器存在要清除
            (owner.dialogRootView.parent as View).findViewById<LinearLayout>(R.id.llRoot)
                .getTag(com.zalrorel.winkchat.store2.R.id.root).takeIf { it is Runnable }?.let {
                    HandlerPool.removeAt(it as Runnable)
                    (owner.dialogRootView.parent as View).findViewById<LinearLayout>(R.id.llRoot)
                        .setTag(com.zalrorel.winkchat.store2.R.id.root, null)
                    (owner.dialogRootView.parent as View).findViewById<TextView>(R.id.tvTimeCloseDialog)
                        .show = false
                }
            return
        }
        // Players marked left are skipped; a null left counts as still present, and null entries
        // or entries without a user send nothing.
        adapter.list[position].takeIf {
            it?.left?.not() ?: true
        }?.user?.let { userInfo ->
            owner.voteFragment.main {
                // The toast, voted_id update and refresh run only inside checkAndGet's result
                // block.
                iPost.pkvote(owner.voteFragment.roomId.toInt(), userInfo.id).checkAndGet(owner.voteFragment).run {
                    showToast(R.string.Live_VoteSuccess)
                    owner.voteFragment.roomPk?.voted_id = userInfo.id
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

}
