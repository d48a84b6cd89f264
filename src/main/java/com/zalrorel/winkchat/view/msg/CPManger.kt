/*
 * Acts on the CP cards of a chat fragment. dealCpInvite opens SendRingActivity as the receiving
 * side, passing the sender, proposal id and text. replyCpBreakUp builds one BreakUpConfirmAction
 * and either runs it or hands it to a RefuseBreakUpCallback.
 */
package com.zalrorel.winkchat.view.msg

import android.content.Intent
import com.zalrorel.winkchat.cp.SendRingActivity
import com.zalrorel.winkchat.model.beans.CPBreakUp
import com.zalrorel.winkchat.model.beans.CPInvite
import com.zalrorel.winkchat.model.beans.Msg

/**
 * The answers to the CP cards of a chat: a CP invitation opens its declaration, a break-up request is agreed to
 * or refused. [msg] is the card's message.
 */
class CPManger(private val fragment: P2PChatFragment, msg: Msg) {

    /**
     * Opens the invitation's declaration, where a pending one ([state] 0) can be accepted or rejected.
     */
    fun dealCpInvite(cpInvite: CPInvite, state: Int) {
        // Returns without opening anything when the fragment has no context.
        val context = fragment.context ?: return
        fragment.startActivity(Intent(context, SendRingActivity::class.java)
            .putExtra("isReceive", true)
            .putExtra("isHandle", state != 0)
            .putExtra("userId", cpInvite.from_id)
            .putExtra("proposalId", cpInvite.proposal_id)
            .putExtra("msg", cpInvite.txt))
    }

    /**
     * Agreeing asks for a last confirmation, which shows the break-up fee, before consenting; refusing is sent at
     * once. Either result marks the card answered under "already".
     */
    fun replyCpBreakUp(agree: Boolean, cpBreakUp: CPBreakUp, data: Msg) {
        // This single action serves both paths: it runs directly for agreement and is passed into
        // the refusal callback.
        val confirm = BreakUpConfirmAction(fragment, cpBreakUp, data, "already")
        if (agree) {
            confirm()
        } else {
            // The left button's handler is invoked directly, without any dialog being shown.
            RefuseBreakUpCallback(fragment, cpBreakUp, data, "already", confirm).onLeftButtonClick()
        }
    }
}
