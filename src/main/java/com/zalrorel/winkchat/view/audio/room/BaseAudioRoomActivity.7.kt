package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.allGG.MarqueeTextView
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.extend.e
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
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicListener
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManager
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.LinkState

abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager,
    BackgroundMusicListener,
    GiftShowManager.GiftCallback,
    RoomUserInfoDialog.OnClickCallback, MicrListManager.OnMicrCallBack,
    EnterRoomListener, LeaveRoomListener, UserStyleChangeListener,
    MsgSendCallback, RoomEventCallback, SwitchRoomModeListener, HostListChangeListener,
    MuteListChangeListener, RoomFollowMsgCallback, (Any?) -> Unit, (Any?, Any?) -> Unit {

    companion object {
        var msgID = 0

        @JvmStatic
        var isShow = false

        val isShowWaitingList = false

        var roomPwd = ""
    }

    private var loadingDialog: Dialog? = null
    private var notificationRequestDialog: Dialog? = null

    private var micrAnimManager: MicrAnimManager? = null

    // 添加表情动画到视图
    open fun addAnimojiAnim(uid: String, url: String, resultRes: String, type: Int) {
        // Type 106 is the only type that may go ahead with an empty uid or url. Every other type
        // needs both.
        if (type != 106 && (TextUtils.isEmpty(uid) || TextUtils.isEmpty(url))) {
            return
        }
        val anim = MicrAnimManager.AnimBean().apply {
            // Types above 100 use ShaiZi and, for seat 0, the iv_shaizi and tvPluginAnim views.
            // Types of 100 and below use Animoji with iv_emoji and giftNum.
            animType = if (type > 100) MicrAnimManager.AnimType.ShaiZi else MicrAnimManager.AnimType.Animoji
            this.url = url
            this.resultRes = resultRes
            this.type = type
        }

        // 为房主添加动画
        if (RoomInfoManager.getInstance().roomData.seats[0].user?.id == uid) {
            if (type > 100) {
                micrAnimManager?.addAnim(uid, findViewById(R.id.iv_shaizi), findViewById(R.id.tvPluginAnim), anim)
            } else {
                micrAnimManager?.addAnim(uid, findViewById(R.id.iv_emoji), findViewById(R.id.giftNum), anim)
            }
        } else {
            // 为麦位上的用户添加动画
            findViewById<MicrophoneListView>(R.id.micList).getUidAnimViews(uid, type > 0)?.let {
                micrAnimManager?.addAnim(uid, it.first, it.second, anim)
            }
        }
    }

    // 清除动画状态
    fun removeMicrAnim(uid: String) {
        if (TextUtils.isEmpty(uid)) {
            return
        }
        micrAnimManager?.remove(uid)
    }

    // 判断是否是单主持模式
    fun isSingleMode(): Boolean {
        return chatRoomInfo.mode == 1
    }

    /**
     * Until a successful enter creates micrAnimManager, addAnimojiAnim and removeMicrAnim do
     * nothing, because both calls go through the null manager.
     */
    override fun onEnterRoomResult(code: Int, cause: String?) {
        // Dismissal is guarded so that a failure here cannot stop the enter result from being
        // handled.
        try {
            loadingDialog?.dismiss()
        } catch (e: Throwable) {
        }
        // A negative code means entering failed. For -3 there is no toast and no delayed finish;
        // the end page opens instead.
        if (code < 0) {
            if (cause != null && code != -3) {
                cause.e(TAG)

                // An encrypted-room cause shows the password dialog. It returns before the room
                // manager is destroyed and before finish is scheduled.
                if ("房间已加密" == cause) {
                    showPwdDialog()
                    return
                }

                showCustomToast(cause!!)
                if (RoomInfoManager.getInstance() != null)
                    RoomInfoManager.getInstance().destroy()
                // The toast stays up for 3 seconds before the activity closes.
                HandlerPool.postDelayed(3000) {
                    this@BaseAudioRoomActivity.finish()
                }
            }
            // This event is logged for every negative code except the encrypted-room case, which
            // returned earlier.
            justFirebaseEvent(this, "First_enter_room_Fail")
            if (code == -3) {
                // roomId and userId are read from the room manager before it is destroyed below.
                startActivity(Intent(this, AudioRoomEndAudienceActivity::class.java).apply {
                    putExtra(
                        "roomId",
                        RoomInfoManager.getInstance().chatRoomInfo.roomid
                    )
                    putExtra(
                        "userId",
                        RoomInfoManager.getInstance().chatRoomInfo.user?.id
                    )
                })
                RoomInfoManager.getInstance().destroy()
                finish()
            }
            return
        }

        "进入房间成功".e(TAG)
        justFirebaseEvent(this, "First_enter_room_Successful")
        RxBus2.getInstance().post("have_room_key")

        //默认打开扬声器
        RtcCapabilitiesManager.setSpeaker(true)

        RoomInfoManager.getInstance().roomMessageManager.registerRoomEventCallback(this)
        RoomInfoManager.getInstance().roomEnterAndExitManager.registerLeaveRoomListener(this)
        // KEYBOARD
        initInput()
        //更新模式与房间风格
        refreshModeUi()
        //动画管理
        micrAnimManager = MicrAnimManager(this)
        onBgChange()
        initClickEvent()
        showSeat0Data()
        setOnlineNum()
        
        //礼物特使动画
        GiftShowManager.init = true
        GiftShowManager.get().callback = this
        RoomInfoManager.getInstance().registerHostListChangeListener(this)
        RoomInfoManager.getInstance().registerMuteListChangeListener(this)
        //礼物连击
        RoomInfoManager.getInstance().roomMessageManager.registerMsgSendCallback(this)
        RoomInfoManager.getInstance().roomMessageManager.setRoomFollowMsgCallback(this)

        RoomInfoManager.getInstance()?.activityCreate(this@BaseAudioRoomActivity)

        findViewById<MarqueeTextView>(R.id.roomName).text = chatRoomInfo.name
        // After 2 seconds, unless the activity is finishing, the name is padded with full-width
        // spaces to at least 14 characters before marquee is turned on. A 5-character name gets 9
        // spaces.
        HandlerPool.postDelayed(2000) {
            if (isOnFinish())
                return@postDelayed

            findViewById<MarqueeTextView>(R.id.roomName).apply {
                val str = StringBuilder(text)
                while (str.length < 14) {
                    str.append("　")
                }
                text = str.toString()
                ellipsize = TextUtils.TruncateAt.MARQUEE
            }
        }

        findViewById<TextView>(R.id.tvPrettyNo).visibility =
            if (RoomInfoManager.getInstance().chatRoomInfo.no_reserved) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.room_id).text =
            RoomInfoManager.getInstance().chatRoomInfo.no.toString()

        // An empty seat 0 gives an empty id, which is checked as is. Only when the current user
        // holds seat 0 is the link state set to LINKED.
        if (UserManager.getInstance()
                .isMe(RoomInfoManager.getInstance().roomData.seats[0].user?.id ?: "")
        ) {
            MicrListManager.setLinkState(LinkState.LINKED)
        }

        findViewById<MicrophoneListView>(R.id.micList)?.apply {
            this.micAdapter?.also {
                // The main charm shows entry 0 of mikeCharm, or 0 when that value is missing.
                this@BaseAudioRoomActivity.findViewById<TextView>(R.id.tvCharmMain)?.text = it.transformation(RoomInfoManager.getInstance()?.mikeCharm?.get(0) ?: 0)
            }
        }

        // The speaker icon is selected while all remote audio is muted.
        findViewById<ImageView>(R.id.speaker).isSelected = RtcCapabilitiesManager.muteAllRemoteAudio

        if (NotificationManagerCompat.from(this).areNotificationsEnabled().not()) {
            RoomConfirmDialog(
                this,
                getString(R.string.Common_Tips),
                getString(R.string.room_request_notification_permission_alert),
                getString(R.string.Open_Notify_Later),
                getString(R.string.Nofity_GoToPush)
            ).apply {
                setButtonBg(
                    R.drawable.bt_20_edeef2_selector,
                    R.drawable.bt_20_fff133_selector
                )
                setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                callback = object : RoomConfirmDialog.ButtonClickCallback {
                    override fun onLeftClick() {
                        dismiss()
                    }

                    override fun onRightClick() {
                        dismiss()
                        // Send the user to the app's system settings to enable notifications
                        this@BaseAudioRoomActivity.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", this@BaseAudioRoomActivity.packageName, null)
                            )
                        )
                    }
                }
                setButtonHeight(40)
                // The dialog is not cancelable, so only its two buttons close it. It is kept so
                // that onResume can react once it has closed.
                setCancelable(false)
                show()
                notificationRequestDialog = this
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The dialog reference is cleared before showNotification runs. This way the call happens
        // only once per dialog, on the first resume after either button has dismissed it.
        notificationRequestDialog?.takeIf { it.isShowing.not() }?.let {
            notificationRequestDialog = null
            RoomInfoManager.getInstance()?.showNotification()
        }
    }
}
