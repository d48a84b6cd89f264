/*
 * Sends a gift from the room as a suspend call. It first records the donation in the activity's
 * cur* fields: hit id, gift id, Fudai and package flags, recipients and their ids. It then calls
 * donateFudaiFromRoom for a Fudai gift or roomDonate otherwise, with sendGiftRequesting true while
 * the request is out. On success it stores the returned coin balance, resets hitNum and calls
 * listener(true); the failure handlers call listener(false).
 */
package com.zalrorel.winkchat.view.audio.room

import com.google.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftDonateResult
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.gift.GiftDialog
import java.util.Date

/***
 * 用户控制赠送礼物
 */
suspend fun BaseAudioRoomActivity.startDonateAction(gift: Gift,
                                              users: List<MicrUserInfo>,
                                              listener: (Boolean) -> Unit,
                                              number: Int) {
    // Hit id is the user id followed by the current epoch milliseconds, e.g. user "42" at 1000 ms
    // gives "421000".
    this.curHitId = UserManager.getInstance().userId + Date().time
    // Recorded before the request, so these fields describe the donation in flight.
    this.curIsFudai = gift is StaticConfig.Fudai
    this.curGift = gift.id
    this.curIsPackage = gift.isPackage
    // Whole-room donation records no names and sends the user id field as an empty string.
    if (users is GiftDialog.AllRoomUserList) {
        curDonateNames = GiftDialog.AllRoomUserList()
        curUserIds = ""
    } else if (users is GiftDialog.AllMicUserList) {
        // sendAllMic is only set here and goes to either request as its last argument.
        sendAllMic = true
        curDonateNames = GiftDialog.AllMicUserList()
        // Ids are sent as a JSON array, e.g. ["a","b"].
        curUserIds = Gson().toJson(ArrayList<String?>().apply {
            users.forEach {
                add(it.userid)
                curDonateNames.add(it)
            }
        })
    } else {
        // Recipients keep the given order, and each name lines up with its id at the same
        // position.
        curDonateNames = ArrayList(users.size)
        val userids: MutableList<String?> = ArrayList()
        users.forEach {
            userids.add(it.userid)
            curDonateNames.add(it)
        }
        curUserIds = Gson().toJson(userids)
    }
    sendGiftRequesting = true
    val result: GiftDonateResult
    if (gift is StaticConfig.Fudai) {
        // Fudai always sends a count of 1, and neither number nor the package flag reaches this
        // request.
        val donateFudaiFlow = iPost.donateFudaiFromRoom(
                curUserIds, curGift, 1, curHitId, chatRoomInfo.roomid,
                false, sendAllMic)
        result = donateFudaiFlow
                .checkAndGet { _, _, _ ->
                    sendGiftRequesting = false
                    // On failure, clear the in-flight flag and report false to the caller.
                    listener(false)
                    false
                }
    } else {
        // Unlike the Fudai call, this request also carries gift.isPackage and the chosen number.
        val donateFlow = iPost.roomDonate(
                chatRoomInfo.roomid, curUserIds, curGift, 1, curHitId,
                false, gift.isPackage, number, sendAllMic)
        result = donateFlow.checkAndGet(this) { _, _, _ ->
            sendGiftRequesting = false
            listener(false)
            false
        }
    }
    // Cleared on the success path too, so a new donation can start after either outcome.
    sendGiftRequesting = false
    // The response carries the new coin balance, which is stored as text on the cached user.
    UserManager.getInstance().userInfo.coin = result.coin.toString()
    // A successful new donation restarts the hit count at 1.
    hitNum = 1
    listener(true)
}
