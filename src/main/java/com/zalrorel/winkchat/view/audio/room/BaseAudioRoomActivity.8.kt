package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.content.Intent
import android.util.Pair
import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.ChatroomPwdDialog
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.callback.EnterRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.HostListChangeListener
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.MsgSendCallback
import com.zalrorel.winkchat.view.audio.room.callback.MuteListChangeListener
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback
import com.zalrorel.winkchat.view.audio.room.callback.RoomFollowMsgCallback
import com.zalrorel.winkchat.view.audio.room.callback.SwitchRoomModeListener
import com.zalrorel.winkchat.view.audio.room.callback.UserStyleChangeListener
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicListener
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManager
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils

// This file shows part 8 of 10 of the class BaseAudioRoomActivity: the room password dialog,
// the microphone mute status handling and the result of leaving the room.
// Members used here and declared in other parts:
//   chatRoomInfo: ChatRoomBean
//   roomId: String?
//   fun userStyleChange(userStyle: RoomUserStyle)
//   companion object with roomPwd
abstract class BaseAudioRoomActivity : BaseActivity(),
    BackgroundMusicManager, BackgroundMusicListener,
    GiftShowManager.GiftCallback,
    RoomUserInfoDialog.OnClickCallback, MicrListManager.OnMicrCallBack,
    EnterRoomListener, LeaveRoomListener,
    UserStyleChangeListener, MsgSendCallback,
    RoomEventCallback,
    SwitchRoomModeListener, HostListChangeListener,
    MuteListChangeListener, RoomFollowMsgCallback {

    /**
     * Set to true on every leave result, including the failure code -1.
     */
    private var isLeaveRoomed = false

    /**
     * Created once on the first password attempt and shown again on later attempts, so retries
     * never stack dialogs.
     */
    var loadingDialog: Dialog? = null


    /**
     * 房间设置了密码，弹出密码对话框
     */
    private fun showPwdDialog() {
        // The first callback runs with the entered password. The second clears the room manager
        // state and closes this screen.
        ChatroomPwdDialog(this.getActivity()!! as BaseActivity, chatRoomInfo.roomid,
            { pwd: String ->
                if (loadingDialog == null) {
                    loadingDialog = DialogUtil.showLoadingDialog(
                        this@BaseAudioRoomActivity,
                        R.string.Live_EnteringLivingRoom.toText()
                    )
                    // Not cancelable, so the user cannot dismiss it while the enter request is
                    // pending.
                    loadingDialog?.setCancelable(false)
                    loadingDialog?.show()
                } else {
                    loadingDialog?.show()
                }
                // Stored in the companion before enterRoom() is called.
                roomPwd = pwd
                RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoom()
            },
            {
                RoomInfoManager.getInstance()?.destroy()
                this@BaseAudioRoomActivity.finish()

            })

    }

    /**
     * 設置房主静麦状态
     */
    open fun setOwnerMicStatus(muted: Int?) {
        // A null argument re-applies the mute value already stored for seat 0, the owner seat.
        // Values other than 0, 1 and 2 change nothing.
        val mutedStatus = muted ?: RoomInfoManager.getInstance().roomData.seats[0].muted
        when (mutedStatus) {
            0 -> {//0 正常
                findViewById<ImageView>(R.id.iv_no_say).visibility = View.INVISIBLE
                RoomInfoManager.getInstance().roomData.seats[0].muted = 0
                // The icon shows for everyone, but the local microphone, RTC mute and mic button
                // change only when the current user sits in seat 0.
                if (UserManager.getInstance()
                        .isMe(RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: "")
                ) {
                    MicrListManager.setMuteStatus(MuteStatus.NORMAL)
                    RtcCapabilitiesManager.setMicrophoneMute(false)
                    val micView = findViewById<ImageView>(R.id.micro)
                    micView.isSelected = false
                }
            }
            1 -> {//1 静麦
                findViewById<ImageView>(R.id.iv_no_say).visibility = View.VISIBLE
                // Clears the ripple so no speaking animation stays on a muted seat.
                findViewById<WaveView2>(R.id.ripple).clear()

                RoomInfoManager.getInstance().roomData.seats[0].muted = 1
                if (UserManager.getInstance()
                        .isMe(RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: "")
                ) {
                    // SELFMUTE and BEMUTED both mute RTC and select the mic button. They differ
                    // only in the status given to MicrListManager.
                    MicrListManager.setMuteStatus(MuteStatus.SELFMUTE)
                    RtcCapabilitiesManager.setMicrophoneMute(true)
                    val micView = findViewById<ImageView>(R.id.micro)
                    micView.isSelected = true
                }
            }
            2 -> {//2 被禁麦
                findViewById<ImageView>(R.id.iv_no_say).visibility = View.VISIBLE
                findViewById<WaveView2>(R.id.ripple).clear()

                RoomInfoManager.getInstance().roomData.seats[0].muted = 2
                if (UserManager.getInstance()
                        .isMe(RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: "")
                ) {
                    MicrListManager.setMuteStatus(MuteStatus.BEMUTED)
                    RtcCapabilitiesManager.setMicrophoneMute(true)
                    val micView = findViewById<ImageView>(R.id.micro)
                    micView.isSelected = true
                }
            }
        }
    }

    /**
     * 离开房间的结果
     * @param code Int
     * @param data Pair<Balance?, Throwable?>?
     */
    override fun onLeaveRoomResult(code: Int, data: Pair<Balance?, Throwable?>?) {
        loadingDialog?.dismiss()
        isLeaveRoomed = true
        // -1 means the leave failed. The activity stays open and shows the error message only if
        // there is one.
        if (code == -1) {

            if (data?.second?.message != null) {
                showCustomToast(data.second!!.message!!)
            }
        } else {
            // Every code other than -1 releases the room manager from this activity before
            // navigating.
            RoomInfoManager.getInstance()?.activityDestroy(this@BaseAudioRoomActivity)

            // If this returns true, the activity closes with no end screen.
            if (RoomUtils.getFromUtils()) {
                finish()
            } else {
                // When a Balance is returned, the owner end screen opens and receives it.
                if (data?.first != null) {
                    val intent =
                        Intent(
                            this@BaseAudioRoomActivity,
                            AudioRoomEndHouseOwnerActivity::class.java
                        )
                    intent.putExtra(AudioRoomEndHouseOwnerActivity.data, data.first)
                    startActivity(intent)
                    finish()
                } else {
                    // Only code 1 opens the audience end screen. Any other code just closes the
                    // activity.
                    if (code == 1) {
                        startActivity(Intent(this,AudioRoomEndAudienceActivity::class.java).apply {
                            // A missing or non-numeric roomId is sent as 0, for example "abc"
                            // becomes 0.
                            putExtra("roomId",roomId?.toIntOrNull()?:0)
                            putExtra("userId",chatRoomInfo?.user?.id)
                        })
                    }
                    finish()
                }
            }
        }
    }

    override fun onUserStyleChange(style: RoomUserStyle) {
        userStyleChange(style)
    }

}
