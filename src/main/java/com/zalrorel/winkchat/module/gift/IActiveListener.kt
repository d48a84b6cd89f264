/*
 * Only declares the two callbacks; the dialog calls one of them when it finishes.
 */
package com.zalrorel.winkchat.module.gift

import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.MicrUserInfo

/**
 * Hears the gift dialog: donateGift when number of gift go to ids (an AllRoomUserList for the
 * whole room, an AllMicUserList for every seat, empty outside rooms), close when it closes
 * without sending.
 */
interface IActiveListener {
    /**
     * ids may be empty, so an implementation must not assume there is a recipient.
     */
    fun donateGift(gift: Gift, ids: List<MicrUserInfo>, number: Int)

    fun close()
}
