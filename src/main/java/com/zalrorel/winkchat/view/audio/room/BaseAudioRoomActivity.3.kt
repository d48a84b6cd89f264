package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomPrizeEvent
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.chatRoom.WaitingMicroPopupWindow
import com.zalrorel.winkchat.chatRoom.inviteUp.InviteUpMicrDialog
import com.zalrorel.winkchat.emoji.EmojiViewController
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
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
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.opensource.svgaplayer.SVGAImageView

abstract class BaseAudioRoomActivity: BaseActivity(), BackgroundMusicManager, BackgroundMusicListener,
    GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback, MicrListManager.OnMicrCallBack, EnterRoomListener,
    LeaveRoomListener, UserStyleChangeListener, MsgSendCallback, RoomEventCallback, SwitchRoomModeListener,
    HostListChangeListener, MuteListChangeListener, RoomFollowMsgCallback, (Any?) -> Any?,
    (Any?, Any?) -> Any? {

    private var emojiDialog: EmojiViewController? = null
    private var dynamicExpressionDialog: Dialog?= null
    private var micrAnimManager: MicrAnimManager? = null
    private var waitingMicroPopupWindow: WaitingMicroPopupWindow? = null
    private var isShowWaitingList = false
    private var inviteUpDialog: InviteUpMicrDialog? = null

    fun setOnlineNum() {
        // The count and the localized suffix are joined without a separator, e.g. 12 followed
        // directly by the suffix text.
        findViewById<TextView>(R.id.onlineNumber).text = chatRoomInfo.onlines.toString() + toText(R.string.Live_Person)
    }


    /**
     * Every listener registered on the shared RoomInfoManager is cleared here, so it no longer
     * calls back into this finished activity. super.onFinish runs last, after the cleanup.
     */
    override fun onFinish() {
        isShow = false
        inviteUpDialog?.dismiss()
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.enterRoomListener = null
        RoomInfoManager.getInstance()?.setSwitchRoomModeListener(null)
        RoomInfoManager.getInstance()?.userStyleChangeListener = null
        RoomInfoManager.getInstance()?.setMikeCharmAndOpenedChangeListener(null, null)
        RoomInfoManager.getInstance()?.roomMessageManager?.unregisterRoomEventCallback(this)
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.unregisterLeaveRoomListener(this)
        RxBus2.getInstance().post(CloseRoomPrizeEvent())
        GiftShowManager.get().destroy()
        HandlerPool.remove("showOwnerInfo")
        RoomInfoManager.getInstance()?.unregisterHostListChangeListener(this)
        RoomInfoManager.getInstance()?.unregisterMuteListChangeListener(this)
        micrAnimManager?.clear()
        DialogGiftCenterShow.clearPlay()
        MicrListManager.removeMicrCallBack()
        RoomInfoManager.getInstance()?.activityDestroy(this)
        super.onFinish()
    }


    /**
     * Back closes one layer per press: the dynamic expression dialog, then the emoji panel, then
     * the input group. Only when none is open does it fall through to the default.
     */
    override fun onMyBackPressed() {
        dynamicExpressionDialog?.run {
            if (isShowing) {
                dynamicExpressionDialog?.dismiss()
                return
            }
        }


        // A non-null emojiDialog consumes the press even when it is not showing. Nulling it lets
        // the next press reach the input group.
        emojiDialog?.run {
            dismiss()
            emojiDialog = null
            return
        }

        val input_layout = findViewById<Group>(R.id.input_layout)
        if (input_layout.isShow) {
            input_layout.isShow = false
            return
        }
        super.onMyBackPressed()
    }

    fun muteUnmuteMicr(uid: String, ismute: Boolean) {
        var i = MicrListManager.getIndexInMicrList(uid)
        if (i < 0) {
            // A uid missing from the mic list is still muted or unmuted, but only when it belongs
            // to the user on seats[0]; any other unlisted uid sends nothing. The seat number is i
            // + 1, so an index of -1 addresses seat 0.
            if (uid == RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: "") {
                if (ismute) {
                    NetInterfaceUtils.muteMic(roomId, i + 1, this)
                } else {
                    NetInterfaceUtils.unmuteMic(roomId, i + 1, this)
                }
            }
            return
        }
        // List index i maps to seat number i + 1, so index 0 is seat 1.
        if (ismute) {
            NetInterfaceUtils.muteMic(roomId, i + 1, this)
        } else {
            NetInterfaceUtils.unmuteMic(roomId, i + 1, this)
        }
    }

    fun showApplyMicrListPop(isApplyed: Boolean, index: Int) {
        if (!isShowWaitingList) {
            // With the waiting list off there is no popup; the tap requests seat index + 1
            // directly.
            NetInterfaceUtils.upMicr(roomId, index + 1, this)
            return
        }
        // Nothing is shown if the popup was never created.
        if (waitingMicroPopupWindow != null) {
            waitingMicroPopupWindow!!.show(
                window.decorView.findViewById<View>(android.R.id.content), userStyle, isApplyed,
                MicrListManager.getLinkState() == LinkState.LINKED
            )
        }
    }

    /**
     * Any Throwable during dispatch is logged and the event is reported as unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                if (KeyBoardUtil.isShouldHideKeyboard(currentFocus, ev)) {
                    // A down touch that should hide the keyboard also closes the dynamic
                    // expression dialog. The touch is still dispatched normally.
                    if (dynamicExpressionDialog != null && dynamicExpressionDialog!!.isShowing) {
                        dynamicExpressionDialog?.dismiss()
                        return super.dispatchTouchEvent(ev)
                    }

                }
            }
            return super.dispatchTouchEvent(ev)
        } catch (e: Throwable) {
            LogUtil.e("lllttt", "BaseActivity.dispatchTouchEvent 164 : " + e.message)
            return false
        }
    }

    override fun onPause() {
        super.onPause()
        // The controller is dropped on pause, so the next back press does not treat it as open.
        emojiDialog?.run {
            dismiss()
            emojiDialog = null
        }
    }

    fun userStyleChange(userStyle: RoomUserStyle) {
        when (userStyle) {

            RoomUserStyle.OWNER -> {
                findViewById<ImageView>(R.id.seat).visibility = View.GONE
            }
            RoomUserStyle.HOST -> {
                findViewById<ImageView>(R.id.seat).visibility = View.GONE
                if (isSingleMode) {
                    findViewById<Group>(R.id.requesting_audio_layout).visibility = View.GONE
                } else {
                    findViewById<Group>(R.id.requesting_audio_layout).visibility =
                        if (isShowWaitingList) View.VISIBLE else View.GONE

                }
            }
            RoomUserStyle.GUEST -> {
                findViewById<Group>(R.id.requesting_audio_layout).visibility = View.GONE
                findViewById<ImageView>(R.id.seat).visibility = View.GONE
            }
            RoomUserStyle.SUPER_ADMIN, RoomUserStyle.NORMAL ,RoomUserStyle.MUTE-> {
                findViewById<Group>(R.id.requesting_audio_layout).visibility = View.GONE
                // A super admin gets no seat or emoji button, and input and gifts are disabled.
                if (userStyle == RoomUserStyle.SUPER_ADMIN) {
                    findViewById<ImageView>(R.id.seat).visibility = View.GONE
                    findViewById<ImageView>(R.id.emoji).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.input_alert_layout).isEnabled = false
                    findViewById<SVGAImageView>(R.id.gift).isEnabled = false
                    findViewById<TextView>(R.id.input_alert).isEnabled = false
                } else {
                    if (isSingleMode) {
                        findViewById<ImageView>(R.id.seat).visibility = View.GONE
                    } else {
                        // The seat button shows only while the user is not linked and the waiting
                        // list is on.
                        findViewById<ImageView>(R.id.seat).visibility =
                            if (MicrListManager.getLinkState() != LinkState.LINKED && isShowWaitingList)
                                View.VISIBLE else View.GONE
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * @param tagId 0- 群众，1-房主，2-管理员
     */
    fun setSeatTag(tagId: Int) {
        // Values other than 0, 1 and 2 leave the tag views as they were. The avatar below is still
        // updated with the raw value.
        when (tagId) {
            0 -> {
                // Tag 0 hides the tag but keeps whatever seatRoundShape background was set last.
                findViewById<TextView>(R.id.seatTag).visibility = View.INVISIBLE
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.INVISIBLE
            }
            1 -> {
                findViewById<View>(R.id.seatRoundShape).setBackgroundResource(R.drawable.room_avatar_shape_ffd642)
                findViewById<TextView>(R.id.seatTag).text = getString(R.string.Live_Boss)
                findViewById<TextView>(R.id.seatTag).setBackgroundResource(R.mipmap.room_seat_boss_tag)
                findViewById<TextView>(R.id.seatTag).visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<View>(R.id.seatRoundShape).setBackgroundResource(R.drawable.room_avatar_shape_72e0ff)
                findViewById<TextView>(R.id.seatTag).text = getString(R.string.Live_Host)
                findViewById<TextView>(R.id.seatTag).setBackgroundResource(R.mipmap.room_seat_manager_tag)
                findViewById<TextView>(R.id.seatTag).visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.INVISIBLE
            }
        }
        findViewById<HeaderView>(R.id.avatar).updateTagId(tagId)
    }

    /**
     * Being in the companion, this flag is shared by every room activity instance, not held per
     * activity.
     */
    companion object {
        private var isShow = false
    }
}
