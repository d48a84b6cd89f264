/*
 * Shows a solo PK ranking in two forms: a full dialog list and a compact in-room list. Both lists
 * are bound to roomPk.players in its current order. Dialog rows draw a rank badge, score, avatar,
 * a progress bar scaled against maxScore and a send-gift action that opens GiftDialog for that
 * player, while compact rows only open the dialog. voteChange routes vote updates to
 * pkVoteChangeAction. closePk switches the header to its finished state, rebinds the dialog rows
 * so they reflect pkIsClose, and posts a notice about the first player. maxScore is shared state
 * that every dialog row bind reads, so it must be current before rows rebind.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.module.gift.IActiveListener
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.theWidth
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setMaxHeight
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtDivider
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class SoloFragment : BasePkFragment() {
    @SuppressLint("SetTextI18n")
    override fun getDialogView(dialogRootView: ViewGroup): View {
        // One drawable is built for each dialog build, and that same instance becomes the
        // background of every row's gift button.
        val sendGiftDrawable = ShapeAndSelectUtil.createShape(dialogRootView.context, "#FF6A96,#FF3D5B,0-10")
        // Full bar width for the top score; each bar is score divided by maxScore, times this
        // value.
        val maxProgress = R.dimen.dp120.toDimen()
        // Highest score among the players, where a null player or a null score counts as 0 and an
        // empty or null list gives 0. Example: scores 40, 25 and null give 40.
        maxScore = (roomPk?.players?.maxOfOrNull { it?.score ?: 0 } ?: 0)
        dialogRootView.findViewById<ImageView>(R.id.ivDialog).setImageResource(R.mipmap.img_grml_l1)
        return RecyclerView(dialogRootView.context).apply {
            id = com.zalrorel.winkchat.store2.R.id.recyclerView
            val adapter = object : BaseAdapterOneType<RoomPk.RoomPKPlayer>(
                roomPk?.players ?: mutableListOf(), R.layout.item_fragment_pk
            ) {
                @SuppressLint("SetTextI18n")
                override fun setData(v: ViewFind, b: RoomPk.RoomPKPlayer?, i: Int, h: BaseLtViewHolder) {
                    // Positions 0 to 2 get a medal image and hide the text, and later positions
                    // show their 1-based rank as text, so index 3 shows 4. Every branch sets both
                    // views because a recycled row may have shown another rank before.
                    when (i) {
                        0 -> {
                            v.findViewById<ImageView>(R.id.ivPk).show = true
                            v.findViewById<TextView>(R.id.tvPk).show = false
                            v.findViewById<ImageView>(R.id.ivPk).setImageResource(R.mipmap.icon_no1_l)
                        }

                        1 -> {
                            v.findViewById<ImageView>(R.id.ivPk).show = true
                            v.findViewById<TextView>(R.id.tvPk).show = false
                            v.findViewById<ImageView>(R.id.ivPk).setImageResource(R.mipmap.icon_no2_l)
                        }

                        2 -> {
                            v.findViewById<ImageView>(R.id.ivPk).show = true
                            v.findViewById<TextView>(R.id.tvPk).show = false
                            v.findViewById<ImageView>(R.id.ivPk).setImageResource(R.mipmap.icon_no3_l)
                        }

                        else -> {
                            v.findViewById<ImageView>(R.id.ivPk).show = false
                            v.findViewById<TextView>(R.id.tvPk).show = true
                            v.findViewById<TextView>(R.id.tvPk).text = "${i + 1}"
                        }
                    }
                    v.findViewById<TextView>(R.id.tvNumberPk).text = "${b?.score ?: 0}"
                    v.findViewById<ImageView>(R.id.ivHeadPk)
                        .loadUrlNew("https://api.chatapp.example/v1/redirect/avatar?user_id=${b?.user?.id}&small=1", false, "true", 0, true)
                    v.findViewById<TextView>(R.id.tvSendGiftPk).background = sendGiftDrawable
                    // Players who left get a dimmed escape overlay and no gift button. Both
                    // branches set both views because the row view may have shown a different
                    // player before.
                    if (b?.left == true) {
                        v.findViewById<TextView>(R.id.tvEscapePk).show = true
                        v.findViewById<TextView>(R.id.tvEscapePk).setBackgroundEx("#80000000")
                        v.findViewById<TextView>(R.id.tvSendGiftPk).show = false
                    } else {
                        v.findViewById<TextView>(R.id.tvEscapePk).show = false
                        v.findViewById<TextView>(R.id.tvSendGiftPk).show = true
                    }
                    // Once the PK is closed the gift button is hidden on every row, overriding the
                    // branch above.
                    if (pkIsClose) {
                        v.findViewById<TextView>(R.id.tvSendGiftPk).show = false
                    }
                    v.findViewById<TextView>(R.id.tvNamePk).text = b?.user?.name
                    v.findViewById<ImageView>(R.id.ivProgressPk).setBackgroundEx("#FECE65-4")
                    // The tag holds the user id this row view last showed. The same id means a
                    // score update for the same player, so the bar animates from its current
                    // width. A different id means the view now shows another player, so the width
                    // is set at once.
                    if (b?.user?.id == v.findViewById<ImageView>(R.id.ivProgressPk).getTag(com.zalrorel.winkchat.store2.R.id.ivProgressPk)) {
                        // Target width example: score 30 with maxScore 120 gives 0.25 of
                        // maxProgress, which is 90 px if maxProgress is 360 px.
                        val animator = ValueAnimator.ofInt(
                            v.findViewById<ImageView>(R.id.ivProgressPk).theWidth,
                            (((b?.score ?: 0).toFloat() / maxScore.toFloat()) * maxProgress).toInt()
                        )
                        animator.setDuration(100)
                            .addUpdateListener {
                                // Each frame writes the animated integer into the bar width, and a
                                // value that is not an Int is skipped.
                                val value = it.animatedValue as? Int ?: return@addUpdateListener
                                v.findViewById<ImageView>(R.id.ivProgressPk).theWidth = value
                            }
                        animator.setListener(null).start()
                    } else {
                        // With no scores yet the bar is set to zero width instead of dividing by
                        // zero.
                        if (maxScore == 0) {
                            v.findViewById<ImageView>(R.id.ivProgressPk).theWidth = 0
                        } else {
                            v.findViewById<ImageView>(R.id.ivProgressPk).theWidth =
                                (((b?.score ?: 0).toFloat() / maxScore.toFloat()) * maxProgress).toInt()
                        }
                    }
                    // The id is stored after sizing so that the next bind of this view can tell
                    // whether it still shows the same user.
                    v.findViewById<ImageView>(R.id.ivProgressPk).setTag(com.zalrorel.winkchat.store2.R.id.ivProgressPk, b?.user?.id)

                    /** 设置点击事件*/
                    setViewClick(h) {
                        //如果pk已经结束了 , 就不响应点击事件了
                        if (pkIsClose) {
                            // After the PK closes, a click cancels a pending Runnable kept as a
                            // tag on llRoot in the parent view, clears that tag and hides
                            // tvTimeCloseDialog. With no Runnable stored the click does nothing.
                            // The cast needs the dialog root to have a View parent.
                            val runnable = (dialogRootView.parent as View).findViewById<LinearLayout>(R.id.llRoot)
                                .getTag(com.zalrorel.winkchat.store2.R.id.root)
                            if (runnable is Runnable) {
                                HandlerPool.removeAt(runnable)
                                (dialogRootView.parent as View).findViewById<LinearLayout>(R.id.llRoot).setTag(com.zalrorel.winkchat.store2.R.id.root, null)
                                (dialogRootView.parent as View).findViewById<TextView>(R.id.tvTimeCloseDialog).show = false
                            }
                            return@setViewClick
                        }
                        // The player comes from the adapter's list at the index passed to the
                        // click callback, not from the b captured at bind time.
                        val player = getList()[it]
                        if (player?.left == true) {
                            return@setViewClick
                        }
                        // The gift dialog opens only when the player has a user and
                        // audioRoomActivity is set. That activity is cast to IActiveListener, and
                        // the dialog receives a one-recipient list built from this player.
                        player?.user?.let { userInfo ->
                            audioRoomActivity?.let { activity ->
                                GiftDialog.roomShow(
                                    v.getView().baseActivity,
                                    mutableListOf(
                                        MicrUserInfo(
                                            userInfo.id,
                                            userInfo.name,
                                            "https://api.chatapp.example/v1/redirect/avatar?user_id=${player.user?.id}&small=1",
                                            0
                                        )
                                    ), activity as IActiveListener,
                                    true, mainScope
                                )
                            }
                        }
                    }
                }
            }
            setOrientationAdapter(adapter)
            addItemDecoration(LtDivider(this, R.dimen.dp1.toDimenInt(), "#EFEFEF".toColor()))
        }
    }

    /**
     * Builds the compact ranking list, capped at 112 dp high so that longer rankings scroll. It
     * uses the same rank badge rule as the dialog list but has no progress bar or gift button.
     */
    override fun getSmallView(rootView: View): View {
        rootView.findViewById<ImageView>(R.id.ivTitle).setImageResource(R.mipmap.img_grml_s1)
        val recyclerView = RecyclerView(rootView.context)
        val adapter = object : BaseAdapterOneType<RoomPk.RoomPKPlayer>(
            roomPk?.players ?: mutableListOf(), R.layout.item_small_pk
        ) {
            override fun setData(v: ViewFind, b: RoomPk.RoomPKPlayer?, i: Int, h: BaseLtViewHolder) {
                when (i) {
                    0 -> {
                        v.findViewById<ImageView>(R.id.iv).show = true
                        v.findViewById<TextView>(R.id.tv).show = false
                        v.findViewById<ImageView>(R.id.iv).setImageResource(R.mipmap.icon_no1_s)
                    }

                    1 -> {
                        v.findViewById<ImageView>(R.id.iv).show = true
                        v.findViewById<TextView>(R.id.tv).show = false
                        v.findViewById<ImageView>(R.id.iv).setImageResource(R.mipmap.icon_no2_s)
                    }

                    2 -> {
                        v.findViewById<ImageView>(R.id.iv).show = true
                        v.findViewById<TextView>(R.id.tv).show = false
                        v.findViewById<ImageView>(R.id.iv).setImageResource(R.mipmap.icon_no3_s)
                    }

                    else -> {
                        v.findViewById<ImageView>(R.id.iv).show = false
                        v.findViewById<TextView>(R.id.tv).show = true
                        v.findViewById<TextView>(R.id.tv).text = "${i + 1}"
                    }
                }
                // Here only the escape overlay depends on left; the score and avatar are shown
                // either way.
                if (b?.left == true) {
                    v.findViewById<TextView>(R.id.tvEscape).show = true
                    v.findViewById<TextView>(R.id.tvEscape).setBackgroundEx("#80000000")
                } else {
                    v.findViewById<TextView>(R.id.tvEscape).show = false
                }
                v.findViewById<TextView>(R.id.tvNumber).text = "${b?.score ?: 0}"
                v.findViewById<ImageView>(R.id.ivHead)
                    .loadUrlNew("https://api.chatapp.example/v1/redirect/avatar?user_id=${b?.user?.id}&small=1", false, "true", 0, true)
                // A click on any row opens the full dialog through onOpenDialog, passing no view.
                setViewClick(h) {
                    onOpenDialog.onClick(null)
                }
            }
        }
        recyclerView.setOrientationAdapter(adapter)
        recyclerView.addItemDecoration(LtDivider(recyclerView, R.dimen.dp1.toDimenInt(), "#EFEFEF".toColor()))
        recyclerView.setMaxHeight(R.dimen.dp112.toDimenInt())
        return recyclerView
    }

    @SuppressLint("SetTextI18n")
    override fun voteChange(vote: RoomPkVote) {
        // The vote is handled inside the main helper, which calls pkVoteChangeAction with it.
        main { pkVoteChangeAction(vote) }
    }

    @SuppressLint("SetTextI18n")
    override fun closePk(pk: RoomPk, dialogView: View) {
        // Swaps the close text for a close icon whose click dismisses the dialog; repeat clicks
        // within 500 ms are ignored.
        requireView().findViewById<TextView>(R.id.tvClose).show = false
        requireView().findViewById<ImageView>(R.id.ivClose).show = true
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is reported through uploadNullPointerException, but the dialog is
                // still dismissed.
                if (v == null) {
                    uploadNullPointerException()
                }
                dismissDialog()
            }
        })
        (dialogView as RecyclerView).adapter?.notifyDataSetChanged()
        // The rows were rebound just above, so gift buttons follow pkIsClose. The header now shows
        // the result image and the countdown text is hidden.
        requireView().findViewById<ImageView>(R.id.ivDialog).setImageResource(R.mipmap.img_grmlr)
        requireView().findViewById<TextView>(R.id.tvTimeDialog).show = false
        // The first entry of players is taken as the winner, and nothing is posted when the list
        // is null or empty.
        val mvp = pk.players?.firstOrNull()
        if (mvp != null) {
            val message = ChatMessage(null, false)
            // A zero top score or a missing user gives the generic end notice; otherwise the
            // notice names the winner.
            val noticeContent = if (mvp.score == 0 || mvp.user == null) {
                NoticeContent(getString(R.string.Live_ThisTimeSingleCharmPkOverTip))
            } else {
                NoticeContent(getString(R.string.Live_ThisTimeSingleCharmPkOverShowFirstTip, mvp.user?.name))
            }
            message.setMessage(MessageType.NOTICE, noticeContent)
            // Both manager calls are skipped when RoomInfoManager.getInstance() returns null.
            RoomInfoManager.getInstance()?.roomMessageManager?.addMsg(message)
            RoomInfoManager.getInstance()?.notifyMuteListChange(true, "")
        }
    }

    /**
     * Set when the dialog view is built and again on each vote change, before the rows rebind.
     */
    var maxScore = 0

    /**
     * Adds nothing beyond the base class's own cleanup.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
