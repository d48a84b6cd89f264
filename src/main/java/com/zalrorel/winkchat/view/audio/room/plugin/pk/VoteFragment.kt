/*
 * Runs a popularity-vote PK: it builds the dialog list and the compact list from the shared
 * roomPk.players. It keeps maxScore, the highest player score, which the dialog adapter uses to
 * scale each progress bar. Vote updates write the new score into the matching player, recompute
 * maxScore and redraw the dialog list. Closing the PK swaps the header to a close button, rebinds
 * the list so vote buttons disappear, and posts a notice to the room's message stream naming the
 * first player.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.setMaxHeight
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.lt.ltviewsx.lt_recyclerview.LtDivider

class VoteFragment : BasePkFragment() {

    /**
     * Recomputed on each dialog build and each vote change; 0 when there are no players or no
     * scores.
     */
    var maxScore = 0

    override fun getDialogView(dialogRootView: ViewGroup): View {
        // The button drawable and bar width are made once here and shared by all rows of the
        // adapter.
        val sendGiftDrawable = ShapeAndSelectUtil.createShape(dialogRootView.context, "#FF6A96,#FF3D5B,0-10")
        val maxProgress = toDimen(R.dimen.dp120)
        val view = RecyclerView(dialogRootView.context).apply {
            // The fixed id lets voteChange find this list and redraw it.
            id = com.zalrorel.winkchat.store2.R.id.recyclerView
            setOrientationAdapter(
                DialogPkAdapter(
                    roomPk?.players ?: arrayListOf(),
                    R.layout.item_fragment_pk,
                    this,
                    this@VoteFragment,
                    sendGiftDrawable,
                    maxProgress,
                    dialogRootView
                )
            )
            addItemDecoration(LtDivider(this, toDimenInt(R.dimen.dp1), toColor("#EFEFEF")))
        }
        // Null scores count as 0 for the comparison. Scores 3, null and 7 give 7, and an empty
        // list gives 0.
        maxScore = roomPk?.players?.maxByOrNull { it?.score ?: 0 }?.score ?: 0
        dialogRootView.findViewById<ImageView>(R.id.ivDialog)
            .setImageResource(R.mipmap.img_rqtp_l)
        return view
    }

    /**
     * The compact list shares the same players list, so score changes written by voteChange also
     * show here when it is rebound.
     */
    override fun getSmallView(rootView: View): View {
        rootView.findViewById<ImageView>(R.id.ivTitle).setImageResource(R.mipmap.img_rqtp_s)
        return RecyclerView(rootView.context).apply {
            setOrientationAdapter(
                SmallPkAdapter(
                    roomPk?.players ?: arrayListOf(),
                    R.layout.item_small_pk,
                    this@VoteFragment
                )
            )
            addItemDecoration(LtDivider(this, toDimenInt(R.dimen.dp1), toColor("#EFEFEF")))
            // The list height is capped so it stays small no matter how many players there are.
            setMaxHeight(toDimenInt(R.dimen.dp112))
        }
    }

    /**
     * Work runs inside main so the model and the adapter are changed together on the UI side.
     */
    override fun voteChange(vote: RoomPkVote) {
        main {
            // Take over the new score of the voted player and redraw the list
            roomPk?.players?.firstOrNull { it?.user?.id == vote.user_id }?.score = vote.score
            // maxScore must be updated before the refresh, because the adapter divides by it
            // during binding.
            maxScore = roomPk?.players?.maxByOrNull { it?.score ?: 0 }?.score ?: 0
            view?.findViewById<RecyclerView>(com.zalrorel.winkchat.store2.R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Closing the PK hides the countdown and vote buttons (the adapter checks pkIsClose) and adds
     * a close control that dismisses the dialog.
     */
    override fun closePk(pk: RoomPk, dialogView: View) {
        view!!.findViewById<TextView>(R.id.tvClose).show = false
        view!!.findViewById<ImageView>(R.id.ivClose).show = true
        // The two 500 values are the unused time argument and the delay given to the repeat-click
        // filter.
        view!!.findViewById<ImageView>(R.id.ivClose).let { it.setOnClickListener(ClosePkClickListener(it, 500, 500, this)) }
        (dialogView as RecyclerView).adapter?.notifyDataSetChanged()
        view!!.findViewById<ImageView>(R.id.ivDialog).setImageResource(R.mipmap.img_grmlr)
        view!!.findViewById<TextView>(R.id.tvTimeDialog).show = false
        // The first player is taken as the one to announce; nothing is posted when the list is
        // missing or empty.
        pk.players?.firstOrNull()?.let {
            // A first player with 0 votes or no user gets the generic over message; otherwise the
            // message names that user.
            val str = if (it.score == 0 || it.user == null) {
                getString(R.string.Live_ThisTimePopularityVotePkIsOverTip)
            } else {
                getString(R.string.Live_ThisTimePopularityVotePkIsOverShowFirst, it.user?.name)
            }
            val chatMessage = ChatMessage(null, false)
            chatMessage.setMessage(MessageType.NOTICE, NoticeContent(str))
            RoomInfoManager.getInstance()?.roomMessageManager?.addMsg(chatMessage)
            // The notice is added to the room's message manager, and a mute-list change is
            // signalled with true and an empty string.
            RoomInfoManager.getInstance()?.notifyMuteListChange(true, "")
        }
    }

}
