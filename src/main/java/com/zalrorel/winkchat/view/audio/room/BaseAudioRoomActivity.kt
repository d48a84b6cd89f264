package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.chatRoom.WaitingMicroPopupWindow
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus
import com.zalrorel.winkchat.chatRoom.inviteUp.InviteUpBusBean
import com.zalrorel.winkchat.chatRoom.inviteUp.InviteUpMicrDialog
import com.zalrorel.winkchat.chatRoom.pk.PkDialog
import com.zalrorel.winkchat.emoji.EmojiViewController
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.FileUtil
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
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
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.LinkedList
import java.util.Random
import kotlinx.coroutines.Job

/**
 * Base screen for an audio room. Background music calls go to the BackgroundMusicManagerImpl
 * object, and the screen registers itself as the listener for room, mic, mute and charm events.
 */
abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager by BackgroundMusicManagerImpl, EnterRoomListener, LeaveRoomListener,
    UserStyleChangeListener, MsgSendCallback, RoomUserInfoDialog.OnClickCallback, GiftShowManager.GiftCallback, RoomEventCallback,
    SwitchRoomModeListener, MicrListManager.OnMicrCallBack, HostListChangeListener, MuteListChangeListener, BackgroundMusicListener,
    Function1<Boolean, Unit>, RoomFollowMsgCallback, Function2<Int, Int, Unit> {
    companion object {
        const val READ_WRITE_PHOTO: Int = 100
        const val READ_WRITE_TAKE_PHOTO: Int = 101
        const val REQUEST_EDIT_ROOM: Int = 110
        const val REQUEST_ROOM_BG: Int = 111
        @JvmStatic
        var isShow = false

        const val REQUEST_SELECT_PHOTO: Int = 102
        const val REQUEST_TAKE_PHOTO: Int = 103

        val isShowWaitingList: Boolean = false

        var roomPwd: String= ""

        var msgID:Int = 0
    }

    /**
     * This member hides the companion constant, which is always false; the instance value follows
     * waitingListShown.
     */
    val isShowWaitingList: Boolean
        get() = waitingListShown

    var dynamicExpressionDialog: Dialog? = null
    var emojiDialog: EmojiViewController? = null
    var inviteUpDialog: InviteUpMicrDialog? = null
    var pkDialog: PkDialog? = null
    private var notificationRequestDialog: Dialog? = null
    var pkType = 0
    private var isTeamPking = false
    private var killing = false
    var isPking = false
    internal var isLeaveRoomed = false
    private var sendAllMic = false
    var lastMusicVoiceCurrent = 0
    private var loopJob: Job? = null
    private var sendGiftRequesting = false
    private var waitingListShown = false

    var waitingMicroPopupWindow: WaitingMicroPopupWindow? = null

    var hitNum = 0
    private var curGift = 0
    private var curUserIds = ""
    private var curHitId = ""
    private var curDonateNames = ArrayList<MicrUserInfo>()

    private val showMiniNickTag = "showMiniNickTag"

    private var curIsFudai = false
    private var curIsPackage = false

    var loadingDialog: Dialog? = null
    var micrAnimManager: MicrAnimManager? = null
    var memberInList: List<Pair<String, String>> = ArrayList()
    val random: Random = Random()

    val fudaiTipList = LinkedList<kotlin.Pair<String, String>>()

    var playIntroduceDialog: Dialog? = null

    private var cur_hit_id: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isShow = true
        // The room password is kept in the companion, so it is shared across instances; it is
        // empty when the intent has no "pwd".
        roomPwd = intent.getStringExtra("pwd") ?: ""
        // With no RoomInfoManager instance this is a fresh entry. Otherwise a different room id
        // means leaving the current room first, and the same id or no "roomInfo" extra means
        // re-attaching to the live room.
        if (null == RoomInfoManager.getInstance()) {
            firstEnter()
        } else {
            val extra = intent.getParcelableExtra<ChatRoomBean>("roomInfo")

            if (null != extra && extra.roomid != chatRoomInfo.roomid) {
                exitAfterEnter(extra)
                // 当前房间ID 与 跳转过来的房间ID 一致 重新初始化
            } else {
                waitingMicroPopupWindow = WaitingMicroPopupWindow(this, roomId)
                reEnter()
            }
        }
        FileUtil.initRootPath(this)
        initView()

        // 增加监听弹出框
        add(
        RxBus2.getInstance().toObservable(InviteUpBusBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { bean ->
                    if (bean.roomid.toString() == roomId) {
                        // A new dialog is built only when none is showing, so repeated bus events
                        // never stack invite dialogs.
                        if (null == inviteUpDialog || !inviteUpDialog!!.isShowing) {
                            inviteUpDialog = InviteUpMicrDialog(this, roomId, bean.hash, bean.timeout)
                            inviteUpDialog?.show()
                        }
                    }
                }
            ))

        // 收到过 0 ~ 9s 内的弹出 弹出跳转
        MicrListManager.inviteUpBusBean?.let {
            // An invite received under 9 s ago is still shown with its remaining time. For
            // example, 3500 ms elapsed gives 10 - 3 = 7 s; 8999 ms gives 2 s. A null receiveTime
            // throws here.
            if (System.currentTimeMillis() - (it.receiveTime!!) < 9000) {
                if (MicrListManager.inviteUpBusBean?.roomid?.toString() == roomId && (null == inviteUpDialog || !inviteUpDialog!!.isShowing)) {
                    inviteUpDialog = InviteUpMicrDialog(this, roomId, MicrListManager.inviteUpBusBean?.hash ?: "", 10 - ((System.currentTimeMillis() - (it.receiveTime!!)) / 1000).toInt())
                    inviteUpDialog?.show()
                }
            }
        }
    }

    fun firstEnter() {
        "开始进入房间".e(TAG)
        // Mute state starts from NORMAL on every fresh entry.
        MicrListManager.muteStatus = MuteStatus.NORMAL
        MicrListManager.micrCallBack = this
        // Without a room bean the screen cannot enter, so it closes and opens the home screen.
        val chatRoomBean = intent.getParcelableExtra<Parcelable>("roomInfo") as? ChatRoomBean
        if (chatRoomBean != null) {
            RoomInfoManager.init(chatRoomBean)

            waitingMicroPopupWindow = WaitingMicroPopupWindow(this, roomId)
            // Listeners are set before enterRoom so its result reaches this screen.
            RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoomListener = this
            RoomInfoManager.getInstance().setSwitchRoomModeListener(this)
            // The loading dialog cannot be cancelled and is created only once.
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.showLoadingDialog(this
                    , getString(R.string.Live_EnteringLivingRoom))
                loadingDialog?.setCancelable(false)
                loadingDialog?.show()
            }
            RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoom()
            RoomInfoManager.getInstance().userStyleChangeListener = this
            RoomInfoManager.getInstance().setMikeCharmAndOpenedChangeListener(this, this)
            RoomInfoManager.getInstance().isOpenedMikeCharm = RoomInfoManager.getInstance().isOpenedMikeCharm
        } else {
            finish()
            val intent = Intent(this, MainHomeActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * The room is already joined, so no enter request is sent. Callbacks are rebound to this
     * screen, and a successful enter (code 1) is simulated before cached mic state is replayed.
     */
    fun reEnter() {
        try {
            MicrListManager.micrCallBack = this
            RoomInfoManager.getInstance().setSwitchRoomModeListener(this)
            RoomInfoManager.getInstance().userStyleChangeListener = this
            findViewById<MicrophoneListView>(R.id.micList)?.let {
                it.micAdapter?.let { micAdapter ->
                    findViewById<TextView>(R.id.tvCharmMain)?.let {
                        // The main charm label uses the first mikeCharm entry, or 0 when it is
                        // missing.
                        it.text = micAdapter.transformation(RoomInfoManager.getInstance()?.mikeCharm?.get(0) ?: 0)
                    }
                }
            }
            RoomInfoManager.getInstance().setMikeCharmAndOpenedChangeListener(this, this)
            RoomInfoManager.getInstance().isOpenedMikeCharm = RoomInfoManager.getInstance().isOpenedMikeCharm

            // 模拟进入房间成功
            onEnterRoomResult(1, null)

            restoreMicrData()

            userStyleChange(userStyle)
            onBgChange()
        }catch (e: Throwable){
            CrashReport.postCatchedException(e)
            finish()
        }
    }

    /**
     * Replays link, mic list, waiting list and mute state held by MicrListManager, so the UI
     * matches the room that is already running.
     */
    private fun restoreMicrData() {
        // 恢复麦上数据
        onLinkStatusChange(MicrListManager.linkState)
        onSetMicrListDatas(MicrListManager.micrList)
        onSetWaitListDatas(MicrListManager.waitList)
        onMuteStatusChange(MicrListManager.muteStatus)
    }

}
