/*
 * Applies one incoming vote to the current PK. The voter's score is replaced, not added to. The
 * players are then sorted again, and both the full list and the small list inside flSmallPk are
 * redrawn from the shared players list.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote

/**
 * Takes a player's new score into the gift PK: the players are ranked again by score, and both
 * lists are redrawn against the new highest score.
 */
internal fun SoloFragment.pkVoteChangeAction(vote: RoomPkVote) {
    val players = roomPk?.players ?: return
    // A vote whose user_id matches no player changes no score, but the sorting and redrawing below
    // still run.
    players.firstOrNull { it.user?.id == vote.user_id }?.score = vote.score
    players.sortByDescending { it.score }
    maxScore = players.maxOfOrNull { it.score } ?: 0
    view?.findViewById<RecyclerView>(com.zalrorel.winkchat.store2.R.id.recyclerView)?.adapter?.notifyDataSetChanged()
    (view?.findViewById<FrameLayout>(R.id.flSmallPk)?.getChildAt(0) as? RecyclerView)?.adapter?.notifyDataSetChanged()
}
