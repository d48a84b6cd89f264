/*
 * Sends a gift from an audio room in three steps: it records the gift, its targets and a hit id in
 * fields on the activity, posts either a room donate or a fudai donate request, and then updates
 * the coin balance and passes the combo count to the audience activity. sendGiftRequesting is true
 * while the request runs. It is cleared both inside the callback given to checkAndGet and after a
 * result comes back.
 */
package com.zalrorel.winkchat.view.audio.room

import com.google.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.showBottomPayDialog
import java.util.Date

suspend fun BaseAudioRoomActivity.donateGiftInlined(gift: Gift, users: List<MicrUserInfo>, number: Int, activity: AudienceAudioRoomActivity, hitNum: Int) {
    val userManager = UserManager.getInstance()
    // The hit id is built from the user id and the current time in milliseconds, so each send gets
    // a new id.
    curHitId = userManager.userId + Date().time
    curIsFudai = gift is StaticConfig.Fudai
    curGift = gift.id
    curIsPackage = gift.isPackage
    // There are three target cases. An all-room list leaves curUserIds empty and stores a new
    // empty AllRoomUserList. An all-mic list also sets sendAllMic. Any other list is copied into a
    // new ArrayList. In the last two cases, curUserIds becomes a JSON array of the userids, for
    // example ["a","b"].
    curDonateNames = if (users is GiftDialog.AllRoomUserList) {
        curUserIds = ""
        GiftDialog.AllRoomUserList()
    } else if (users is GiftDialog.AllMicUserList) {
        sendAllMic = true
        GiftDialog.AllMicUserList<MicrUserInfo>().also { nameList ->
            curUserIds = Gson().toJson(users.let {
                mutableListOf<String>().also {
                    for (index in users) {
                        nameList.add(index)
                        it.add(index.userid)
                    }
                }
            })
        }
    } else {
        ArrayList<MicrUserInfo>(users.size).also { nameList ->
            curUserIds = Gson().toJson(users.let {
                mutableListOf<String>().also {
                    for (index in users) {
                        nameList.add(index)
                        it.add(index.userid)
                    }
                }
            })
        }
    }
    sendGiftRequesting = true
    // Fudai gifts go to donateFudaiFromRoom, which takes no count or package flag. Every other
    // gift posts roomDonate with number and gift.isPackage.
    val result = if (gift !is StaticConfig.Fudai) {
        iPost.roomDonate(
            chatRoomInfo.roomid,
            curUserIds,
            curGift,
            1,
            curHitId,
            false,
            gift.isPackage,
            number,
            sendAllMic
        ).checkAndGet(this@donateGiftInlined) { msg, code, _ ->
            sendGiftRequesting = false
            // Only "COIN_LOW" opens the bottom pay dialog. The callback returns true in that case
            // and false for any other message.
            if (msg == "COIN_LOW") {
                showBottomPayDialog(this@donateGiftInlined, 32)
                true
            } else {
                false
            }
        }
    } else {

        iPost.donateFudaiFromRoom(curUserIds, curGift, 1, curHitId, chatRoomInfo.roomid, false, sendAllMic).checkAndGet { msg, code, _ ->
            sendGiftRequesting = false

            if (msg == "COIN_LOW") {
                showBottomPayDialog(this@donateGiftInlined, 32)
                true
            } else {
                false
            }
        }
    }
    sendGiftRequesting = false
    // The balance from the response is stored as a string on the shared user info.
    userManager.userInfo.coin = result.coin.toString()
    val isSelf = true

    // This resets the activity's own hitNum to 1. The hitNum parameter then picks the path: 1
    // shows the line click view, and any larger value is copied to activity before
    // stopLineClickDonate. Since isSelf is always true, zero or a negative value does nothing.
    this@donateGiftInlined.hitNum = 1
    if (isSelf && hitNum == 1) {
        activity.showLineClickView()
    } else if (isSelf) {
        if (hitNum > 1) {
            activity.hitNum = hitNum
            activity.stopLineClickDonate()
        }
    }
}
