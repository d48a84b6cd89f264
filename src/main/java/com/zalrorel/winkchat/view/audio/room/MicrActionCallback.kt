/*
 * Handles the item picked from a mic seat's bottom menu by matching its text against string
 * resources. Lock, go-on-mic and invite are passed to NetInterfaceUtils or open the room user
 * list. The mic order setting entry opens a second BottomListDialog whose options depend on the
 * seat's current tag_id. Picking one of those posts a new tag id for the seat through RxJava,
 * working on the io scheduler and observing on the main thread. The seat is always addressed as
 * index + 1, so index is zero-based while server calls and the seats lookup use one-based numbers.
 */
package com.zalrorel.winkchat.view.audio.room

import android.text.Html
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 麦位点击回调
 */
@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
internal class MicrActionCallback(
    private val activity: AudienceAudioRoomActivity,
    private val index: Int,
) : BottomListDialog.CallbackResId {

    /**
     * Dispatch works on the item text, not its position, so a branch matches only when the menu
     * was built from the same string resources.
     */
    override fun onItemClick(s: String) {
        when (s) {
            toText(R.string.Live_LockMic) -> {
                // index + 1 turns the zero-based index into the seat number the server expects;
                // for example, index 0 becomes seat 1.
                NetInterfaceUtils.lockMicr(activity.roomId, index + 1, activity)
            }
            toText(R.string.Live_OnMic) -> {
                NetInterfaceUtils.upMicr(activity.roomId, index + 1, activity)
            }
            toText(R.string.Live_InviteOnMic) -> {
                // Inviting opens the room user list for this room and makes no request here.
                activity.startActivity(RoomUserListActivity.Builder(activity.roomId, true).build(activity))
            }
            else -> if (s.startsWith(toText(R.string.Live_MicOrderSetting))) {
                //麦序设置
                val roomInfoManager = RoomInfoManager.getInstance()
                // Reached only when the item text begins with the mic order setting label, which
                // allows extra text after it. A null manager, room data or seat ends the handler
                // with no dialog.
                if (roomInfoManager != null) {
                    val roomData = roomInfoManager.roomData
                    if (roomData != null) {
                        // The seats lookup uses the same one-based seat number as the server
                        // calls.
                        val microBean = roomData.seats?.get(index + 1)
                        if (microBean != null) {
                            val tag_id = microBean.tag_id
                            //根据当前麦位标签生成可选操作
                            val setRoomTagList = ArrayList<String>()
                            // Options follow the tag values posted below, where 2 means host and 1
                            // means boss. Tag 0 offers set host and set boss, tag 1 offers set
                            // host and cancel boss, and tag 2 offers cancel host and set boss.
                            when (tag_id) {
                                0 -> {
                                    setRoomTagList.add(toText(R.string.Live_SetHostSeat))
                                    // When index is -1, seat number 0 is offered only the host
                                    // option.
                                    if (index != -1) {
                                        setRoomTagList.add(toText(R.string.Live_SetBossSeat))
                                    }
                                }
                                1 -> {
                                    setRoomTagList.add(toText(R.string.Live_SetHostSeat))
                                    if (index != -1) {
                                        setRoomTagList.add(toText(R.string.Live_CancelBossSeat))
                                    }
                                }
                                2 -> {
                                    setRoomTagList.add(toText(R.string.Live_CancelHostSeat))
                                    if (index != -1) {
                                        setRoomTagList.add(toText(R.string.Live_SetBossSeat))
                                    }
                                }
                            }
                            // Any tag_id other than 0, 1 or 2 leaves the list empty, so no dialog
                            // appears.
                            if (setRoomTagList.isNotEmpty()) {
                                val bottomListDialog = BottomListDialog(activity)
                                val charSequenceList =
                                    setRoomTagList.map {
                                        // Each label is placed into the activity's
                                        // bottomListDialogItemWrapper format string and parsed as
                                        // HTML.
                                        Html.fromHtml(String.format(activity.bottomListDialogItemWrapper, it))
                                    }
                                bottomListDialog.setItemList(charSequenceList)
                                bottomListDialog.setCancelTxt(Html.fromHtml(String.format(activity.bottomListDialogItemWrapper, activity.getString(R.string.Common_Cancel))))
                                bottomListDialog.setItemTextSize(16)
                                bottomListDialog.show()
                                // The callback is attached after show(). Its argument is compared
                                // against the same resource strings that built the list.
                                bottomListDialog.setCallbackResId(object : BottomListDialog.CallbackResId {
                                    override fun onItemClick(s: String) {
                                        val roomInfoManager1 = RoomInfoManager.getInstance()
                                        if (roomInfoManager1 != null) {
                                            // In single mode the choice is dropped and no request
                                            // is sent.
                                            if (activity.isSingleMode) {
                                                return
                                            }
                                            if (s == toText(R.string.Live_SetHostSeat)) {
                                                // Set host posts tag 2. onSuccess is empty, so this
                                                // code does not update the local seat data itself.
                                                iPost.setRoomTagId(activity.roomId, index + 1, 2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(roomInfoManager1) {
                                                    override fun onSuccess(result: Boolean) {
                                                    }
                                                })
                                            } else if (s == toText(R.string.Live_SetBossSeat)) {
                                                // Set boss posts tag 1 for this seat.
                                                iPost.setRoomTagId(activity.roomId, index + 1, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(roomInfoManager1) {
                                                    override fun onSuccess(result: Boolean) {
                                                    }
                                                })
                                            } else if (s == toText(R.string.Live_CancelHostSeat) || s == toText(R.string.Live_CancelBossSeat)) {
                                                // Both cancel options reset the seat to tag 0, the
                                                // state with no special role.
                                                iPost.setRoomTagId(activity.roomId, index + 1, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(roomInfoManager1) {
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
        }
    }

}
