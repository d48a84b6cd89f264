/*
 * Opens the room gift dialog for a logged-in user. It builds the recipient list from seat 0 of the
 * room data and then from the users on the microphone list, tagging each with a position, and
 * passes it to GiftDialog.roomShow. Two analytics events are logged first, and the base class
 * filters repeated clicks using delay.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class GiftClickListener(private val v: View, private val time: Int, delay: Int,
                        private val activity: AudienceAudioRoomActivity
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported; handling goes on because v is not used afterwards.
        if (null == v) uploadNullPointerException()
        val judge = UserManager.getInstance().judgeLoginAndShowDialog(activity)
        // If the user is not logged in, only judgeLoginAndShowDialog runs and no dialog with
        // recipients opens.
        if (judge.first == UserManager.LoginState.LOGINED) {
            actionEvent2(activity, "voice_room_gift")
            justFirebaseEvent(activity, "Room_Click_gifticon")
            val micList = activity.findViewById<MicrophoneListView>(R.id.micList).getMicrList()
            val userList = mutableListOf<MicrUserInfo>()
            // The first seat of the room data comes first, at position 0
            val seatUser: UserInfo? = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user
            // The seat 0 user is added only when present, with position 0.
            if (seatUser != null) {
                userList.add(
                        MicrUserInfo(
                                seatUser.id, seatUser.name,
                                seatUser.photo.small_url, 0
                        )
                )
            }
            // Mic entries get position index + 1, and empty seats are skipped without renumbering.
            // For example, users at mic indexes 0 and 2 get positions 1 and 3.
            for ((index, bean) in micList.withIndex()) {
                val user = bean.user
                if (user != null) {
                    userList.add(
                            MicrUserInfo(
                                    user.id, user.name,
                                    user.photo.small_url, index + 1
                            )
                    )
                }
            }
            GiftDialog.roomShow(activity, userList, activity, activity.isSingleMode)
        }
    }
}
