/*
 * Handles the reply to fetching the user's own room and branches on its status. Status 0 opens the
 * room. Status 1 leads to room creation, first through a one-button dialog if the request came
 * from the go-room bar. Status 2 shows a toast. Other statuses do nothing.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Intent
import android.graphics.Color
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog

class CreateRoomNetResult ( val
                           activity: BaseActivity,
                           observer: INetObserver
) : NetResult<ChatRoomBean>(observer) {

    override fun onSuccess(result: ChatRoomBean) {
        if (result.status == 0) {
            ChatRoomFragment.emptyRoomNeedAlert = false
            // HAVE_ROOM_KEY is posted with no suffix, so HaveRoomKeyObserver hides the go-room
            // bar.
            RxBus2.getInstance().post(ChatRoomFragment.HAVE_ROOM_KEY)
            activity.startActivity(Intent(activity, AudioRoomActivity::class.java).putExtra("roomInfo", result))
        }else if (result.status == 1) {
            // emptyRoomNeedAlert is true only when the go-room bar started this request. It is
            // cleared first, so the dialog appears once.
            if (ChatRoomFragment.emptyRoomNeedAlert) {
                ChatRoomFragment.emptyRoomNeedAlert = false
                RxBus2.getInstance().post(ChatRoomFragment.HAVE_ROOM_KEY)
                val dialog = RoomConfirmDialog(
                    activity,
                    activity.getString(R.string.Live_ReturnRoom),
                    activity.getString(R.string.Live_RoomClosedTip),
                    "",
                    activity.getString(R.string.Live_CreatRoom)
                )
                // The left button is hidden, so only the right button, which opens creation with
                // this result, can act.
                dialog.hideleftBt()
                dialog.setButtonTextColor(Color.parseColor("#333333"),Color.parseColor("#333333"))
                dialog.setButtonBg(R.drawable.bt_20_fff133_selector,R.drawable.bt_20_fff133_selector)
                dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                    override fun onRightButtonClick() {
                        activity.startActivity(Intent(activity, CreateChatRoomActivity::class.java).putExtra("data", result))
                    }

                    override fun onLeftButtonClick() {
                    }
                })
                dialog.setButtonHeight(40)
                dialog.show()
            }else {
                activity.startActivity(Intent(activity, CreateChatRoomActivity::class.java).putExtra("data", result))
            }
        } else if (result.status == 2) {
            activity.getString(R.string.Live_seal_labe).showToast()
        }
    }

    /**
     * Dismisses the loading indicator that ChatRoomFragment.create showed before the request.
     */
    override fun onComplete() {
        super.onComplete()
        dismissLoading()

    }


}
