/*
 * Sends one more gift hit from the audio room, using either the room-donate request or, when
 * curIsFudai is set, the fudai request, and reports the outcome through listener. A failure clears
 * sendGiftRequesting and calls listener(false). A returned response updates the stored coin
 * balance, advances hitNum and calls listener(true).
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.GiftDonateResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.showBottomPayDialog

// The error callbacks return true when the failure has been handled here.
suspend fun BaseAudioRoomActivity.lineClickDonateAction(listener: (doSome: Boolean) -> Unit) {
    // Both requests send hitNum + 1, so with hitNum at 0 the first send carries 1, and the next
    // one, after hitNum++, carries 2.
    val rsp:GiftDonateResult = if (!this@lineClickDonateAction.curIsFudai) {
        iPost.roomDonate(
            this@lineClickDonateAction.chatRoomInfo.roomid,
            this.curUserIds,
            this@lineClickDonateAction.curGift,
            this@lineClickDonateAction.hitNum + 1,
            this@lineClickDonateAction.curHitId,
            false,
            this@lineClickDonateAction.curIsPackage,
            1,
            this@lineClickDonateAction.sendAllMic
        ).checkAndGet(this@lineClickDonateAction) { reason, _, _ ->
            this@lineClickDonateAction.sendGiftRequesting = false
            // COIN_LOW opens the pay sheet and SLOT_LOW shows the low-bag toast, and each is
            // marked handled; other reasons return false, and listener(false) runs in every case.
            when (reason) {
                "COIN_LOW" -> {
                    showBottomPayDialog(this@lineClickDonateAction, 32)
                    true
                }
                "SLOT_LOW" -> {
                    showCustomToast(getString(R.string.Mall_GiftsInBagIsLow))
                    true
                }
                else -> false
            }.also {
                listener.invoke(false)
            }
        }
    } else {
        iPost.donateFudaiFromRoom(
            this.curUserIds,
            this@lineClickDonateAction.curGift,
            this@lineClickDonateAction.hitNum + 1,
            this@lineClickDonateAction.curHitId,
            this@lineClickDonateAction.chatRoomInfo.roomid,
            false,
            this@lineClickDonateAction.sendAllMic
        ).checkAndGet { reason, _, _ ->
            this@lineClickDonateAction.sendGiftRequesting = false
            // This path handles only COIN_LOW, so SLOT_LOW falls through to false.
            when (reason) {
                "COIN_LOW" -> {
                    showBottomPayDialog(this@lineClickDonateAction, 32)
                    true
                }
                else -> false
            }.also {
                listener.invoke(false)
            }
        }
    }
    this.sendGiftRequesting = false
    // rsp.coin is stored as a string on the shared user info.
    UserManager.getInstance().userInfo.coin=rsp.coin.toString()
    this.hitNum++
    listener.invoke(true)
}
