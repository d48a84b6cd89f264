/*
 * Handles a ChatRoomBean network result. When status is 0, it posts "have_room_key1" on RxBus2 and
 * shows a RoomConfirmDialog that offers a way back to the room. The right button calls
 * ChatRoomFragment.createRoom with the activity, and the left callback is empty. The dialog is
 * then stored on activity.roomConfirmDialog.
 */
package com.zalrorel.winkchat.view

import android.graphics.Color
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.ChatRoomFragment
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog

/**
 * observer is passed to NetResult; observable is kept as its own field.
 */
class OnLoginStateNetResult(
    private val observable: INetObserver,
    observer: INetObserver,
    private val activity: MainHomeActivity
) :
    NetResult<ChatRoomBean>(observer) {

    /**
     * Any status other than 0 does nothing.
     */
    override fun onSuccess(response: ChatRoomBean) {
        val result = response
        if (result.status == 0) {  //未结束的语聊
            // The bus event is posted before the dialog is built, so listeners get it whichever
            // button is chosen.
            RxBus2.getInstance().post("have_room_key1")
            val roomConfirmDialog = RoomConfirmDialog(
                activity,
                activity.getString(R.string.Live_WelcomeToBack),
                activity.getString(R.string.Live_BackToRoomTip),
                activity.getString(R.string.Common_Cancel),
                activity.getString(R.string.Live_ReturnRoom)
            )

            roomConfirmDialog.setButtonBg(
                R.drawable.bt_20_edeef2_selector,
                R.drawable.bt_20_fff133_selector
            )
            roomConfirmDialog.setButtonTextColor(Color.parseColor("#333333"),Color.parseColor("#333333"))
            roomConfirmDialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                override fun onLeftButtonClick() {

                }

                override fun onRightButtonClick() {
                    ChatRoomFragment.createRoom(activity)
                }
            })
            roomConfirmDialog.setButtonHeight(40)
            // With cancel disabled, back or an outside tap does not close the dialog, so the user
            // closes it through the buttons.
            roomConfirmDialog.setCancelable(false)
            roomConfirmDialog.show()
            // The reference is stored only after show(), so the activity can reach the dialog that
            // is on screen.
            activity.roomConfirmDialog = roomConfirmDialog
        }
    }
}
