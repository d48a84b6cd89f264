/*
 * Acts on the label chosen in an audience seat's menu: unlock the seat, go on it, clear its charm,
 * or open a second sheet to change its host or boss tag. The second sheet's options come from the
 * seat's tag_id in RoomInfoManager's room data. Its labels are wrapped in the activity's HTML
 * wrapper. A choice there posts setRoomTagId with 2, 1 or 0, and the empty success handlers mean
 * nothing on screen changes here after the call.
 */
package com.zalrorel.winkchat.view.audio.room

import android.text.Html
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Handles a choice from a seat's menu. Every server call passes index + 1 as the seat number, so
 * index -1 is seat 0.
 */
internal class LockedMicrActionCallback(private val activity: AudienceAudioRoomActivity, private val index: Int) : BottomListDialog.CallbackResId {
    override fun onItemClick(s: String) {
        // Choices are matched by their localized label, so these strings must be the same ones
        // used to build the menu.
        if (s == toText(R.string.Live_UnlockMic)) {
            // unlockMicr and upMicr both take the activity along with the room id and seat number.
            NetInterfaceUtils.unlockMicr(activity.roomId, index + 1, activity)
        } else if (s == toText(R.string.Live_OnMic)) {
            NetInterfaceUtils.upMicr(activity.roomId, index + 1, activity)
        } else if (s == toText(R.string.Live_ClearCharm)) {
            // Unlike the server calls, the charm clear takes index itself, not index + 1.
            activity.clearMikeCharmFromIndex(index)
        } else if (s.contains(activity.getString(R.string.Live_SetHostOrBoss))) {
            // Nothing happens if the manager, room data, seat index + 1 or its tag_id is null.
            RoomInfoManager.getInstance()?.roomData?.seats?.get(index + 1)?.tag_id?.let { it ->
                val listDialog = mutableListOf<String>()
                // Tag 1 is treated as boss and 2 as host, so each case offers the opposite role or
                // a cancel. Any other tag leaves the list empty.
                when (it) {
                    // Example: index 2 is seat 3, and with boss tag 1 the sheet offers set host
                    // and cancel boss.
                    1 -> {
                        listDialog.add(activity.getString(R.string.Live_SetHostSeat))
                        // At index -1 (seat 0), only the host options are offered.
                        if (index != -1) {
                            listDialog.add(activity.getString(R.string.Live_CancelBossSeat))
                        }
                    }
                    2 -> {
                        listDialog.add(activity.getString(R.string.Live_CancelHostSeat))
                        if (index != -1) {
                            listDialog.add(activity.getString(R.string.Live_SetBossSeat))
                        }
                    }
                    // Tag 0 means no role, so both set options are offered.
                    0 -> {
                        listDialog.add(activity.getString(R.string.Live_SetHostSeat))
                        if (index != -1) {
                            listDialog.add(activity.getString(R.string.Live_SetBossSeat))
                        }
                    }
                }

                // An empty list shows no dialog.
                if (!listDialog.isEmpty()) {
                    val dialog = BottomListDialog(activity)
                    dialog.setItemList(listDialog.map {
                        // String.format puts the label into the wrapper's placeholder, and
                        // Html.fromHtml styles the result.
                        Html.fromHtml(String.format(activity.bottomListDialogItemWrapper, it))
                    })
                    dialog.setCancelTxt(
                            Html.fromHtml(String.format(activity.bottomListDialogItemWrapper, activity.getString(R.string.Common_Cancel))))
                    dialog.setItemTextSize(16)
                    dialog.show()

                    dialog.setCallbackResId(object : BottomListDialog.CallbackResId {
                        override fun onItemClick(s: String) {
                            // Without a manager the choice is ignored.
                            if (RoomInfoManager.getInstance() != null) {
                                // In single mode, no tag change is sent.
                                if (activity.isSingleMode) return
                                if (s == toText(R.string.Live_SetHostSeat)) {
                                    // Tag values match the cases above: 2 = host, 1 = boss, 0
                                    // clears either.
                                    iPost.setRoomTagId(activity.roomId, index + 1, 2)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : NetResult<Boolean>(RoomInfoManager.getInstance()) {
                                            override fun onSuccess(result: Boolean) {

                                            }
                                        })
                                } else if (s == toText(R.string.Live_SetBossSeat)) {
                                    iPost.setRoomTagId(activity.roomId, index + 1, 1)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : NetResult<Boolean>(RoomInfoManager.getInstance()) {
                                            override fun onSuccess(result: Boolean) {

                                            }
                                        })
                                } else if (s == toText(R.string.Live_CancelBossSeat) || s == toText(R.string.Live_CancelHostSeat)) {
                                    iPost.setRoomTagId(activity.roomId, index + 1, 0)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : NetResult<Boolean>(RoomInfoManager.getInstance()) {
                                            override fun onSuccess(result: Boolean) {

                                            }
                                        })
                                }
                            }
                        }
                    })
                }
            }

        }
    }
}
