/*
 * Runs the shared screen logic for a voice chat room: entering or re-entering a room, the host
 * seat (seat 0), the microphone list, gifts, lucky bags, PK contests and room events. Room state
 * lives outside the activity, in RoomInfoManager and the static MicrListManager, so a new activity
 * instance can either start a fresh entry or rebuild its views from state that already exists.
 * onCreate chooses between firstEnter, reEnter and exitAfterEnter, and every path reaches
 * onEnterRoomResult. That method registers this activity with the managers and builds the UI. The
 * managers then push changes back through the many listener methods, and onFinish unregisters them
 * all again. Subclasses supply the layout and input handling through the abstract hooks initView,
 * initInput, onWaittingMicrListChange and memberInAnim.
 */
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
import android.os.SystemClock
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ViewFlipper
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.setSrcSelect
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.floatingview.FloatingView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.bus.busBeans.CloseRoomPrizeEvent
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.opensource.svgaplayer.SVGAImageView
import android.text.TextUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.getFragment
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsFragment
import com.zalrorel.winkchat.view.audio.room.widget.RoomGiftView
import net.lucode.hackware.magicindicator.buildins.UIUtil
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.chatRoom.bean.UserStatusBean
import com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.model.beans.DiyBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.audio.room.manager.RoomMessageManager
import com.zalrorel.winkchat.view.audio.room.model.GiftContent
import com.zalrorel.winkchat.view.audio.room.model.GiftDonateContent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.zalrorel.winkchat.allGG.MarqueeTextView
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.chatRoom.ChatroomPwdDialog
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.FudaiEventBean
import com.zalrorel.winkchat.model.beans.GiftLineInfo
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.loop
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.FuDaiContent
import com.zalrorel.winkchat.view.audio.room.model.MessageContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent
import com.zalrorel.winkchat.view.audio.room.plugin.pk.BasePkFragment
/**
 * Implements every room listener interface itself, so one instance is handed to RoomInfoManager,
 * MicrListManager, GiftShowManager and RoomMessageManager. BackgroundMusicManager calls are
 * delegated to the BackgroundMusicManagerImpl object through Kotlin class delegation.
 * Function1<Boolean, Unit> and Function2<Int, Int, Unit> are implemented so that `this` can be
 * passed twice to setMikeCharmAndOpenedChangeListener; the two invoke overloads at the end of the
 * class receive those callbacks.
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
        /**
         * Process-wide flag that is set to true in onCreate and back to false in onFinish, so
         * other code can tell whether a room screen is alive.
         */
        @JvmStatic
        var isShow = false

        const val REQUEST_SELECT_PHOTO: Int = 102
        const val REQUEST_TAKE_PHOTO: Int = 103

        /**
         * Inside instance methods the unqualified name isShowWaitingList resolves to the instance
         * property below, not to this companion constant.
         */
        val isShowWaitingList: Boolean = false

        /**
         * Held statically and overwritten from the "pwd" intent extra in onCreate, and again from
         * the password dialog just before enterRoom is retried.
         */
        var roomPwd: String= ""

        var msgID:Int = 0
    }

    /**
     * Reads the private waitingListShown field, which decides whether taking a seat goes straight
     * to upMicr or opens the waiting-list popup.
     */
    val isShowWaitingList: Boolean
        get() = waitingListShown

    var dynamicExpressionDialog: Dialog? = null
    var emojiDialog: EmojiViewController? = null
    var inviteUpDialog: InviteUpMicrDialog? = null
    var pkDialog: PkDialog? = null
    private var notificationRequestDialog: Dialog? = null
    var pkType = 0
    /**
     * Mirrors whether a team PK (type 2) is running; it is set only through isShowTeamPkOvalBg.
     */
    private var isTeamPking = false
    /**
     * Guards onMemberKicked so that killMe, the toast and the delayed finish happen once even when
     * several kick events arrive.
     */
    private var killing = false
    var isPking = false
    /**
     * Set to true when onLeaveRoomResult fires, whether leaving succeeded or failed.
     */
    internal var isLeaveRoomed = false
    /**
     * When true, stopLineClickDonate reports the finished gift combo as sent to all seats instead
     * of to named users.
     */
    internal var sendAllMic = false
    var lastMusicVoiceCurrent = 0
    /**
     * Coroutine that drains fudaiTipList; it stays null while no tip loop runs, so only one loop
     * is ever started at a time.
     */
    private var loopJob: Job? = null
    /**
     * Set by lineClickDonate and cleared by stopLineClickDonate, so a second combo tap is ignored
     * while the previous send is still in progress.
     */
    internal var sendGiftRequesting = false
    private var waitingListShown = false

    var waitingMicroPopupWindow: WaitingMicroPopupWindow? = null

    /**
     * hitNum, curGift, curUserIds, curHitId, curDonateNames and the cur* flags together hold the
     * current gift combo. lineClickDonate needs curGift to be non-zero and curUserIds to be
     * non-empty, and stopLineClickDonate reads them to build the summary messages and then resets
     * them.
     */
    var hitNum = 0
    internal var curGift = 0
    internal var curUserIds = ""
    internal var curHitId = ""
    internal var curDonateNames = ArrayList<MicrUserInfo>()

    /**
     * HandlerPool tag for the delayed hide in showMiniMemberIn, so a pending hide can be removed
     * by name.
     */
    private val showMiniNickTag = "showMiniNickTag"

    internal var curIsFudai = false
    internal var curIsPackage = false

    var loadingDialog: Dialog? = null
    var micrAnimManager: MicrAnimManager? = null
    /**
     * Queue of (nickname, SVGA url) entries for entrance effects; enter events add to it and then
     * call the abstract memberInAnim.
     */
    var memberInList: MutableList<Pair<String, String>> = ArrayList()
    val random: Random = Random()

    /**
     * FIFO of (sender-to-receiver text, lucky bag name) tips that the loopJob coroutine shows one
     * at a time.
     */
    val fudaiTipList = LinkedList<kotlin.Pair<String, String>>()

    var playIntroduceDialog: Dialog? = null

    /**
     * Last gift hit_id for which the full-screen SVGA was shown, so repeated events of one combo
     * play it only once.
     */
    private var cur_hit_id: String? = ""

    /**
     * Chooses the entry path. With no RoomInfoManager it runs a fresh entry; with a different room
     * id in the intent it exits the old room and then enters the new one; otherwise it rebuilds
     * the UI for the room already joined.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isShow = true
        // The password is stored before any entry path runs, so the first enterRoom call already
        // sees it.
        roomPwd = intent.getStringExtra("pwd") ?: ""
        if (null == RoomInfoManager.getInstance()) {
            firstEnter()
        } else {
            val extra = intent.getParcelableExtra<ChatRoomBean>("roomInfo")

            // An intent without a roomInfo extra, or with the same room id, falls through to
            // reEnter.
            if (null != extra && extra.roomid != chatRoomInfo.roomid) {
                exitAfterEnter(extra)
                // 当前房间ID 与 跳转过来的房间ID 一致 重新初始化
            } else {
                // In this branch the popup is built here; firstEnter builds it itself, and the
                // exitAfterEnter path builds it later through firstEnter.
                waitingMicroPopupWindow = WaitingMicroPopupWindow(this, roomId)
                reEnter()
            }
        }
        // initView runs after the entry path has been chosen, while entry may still be in
        // progress; the views are filled in later by onEnterRoomResult.
        FileUtil.initRootPath(this)
        initView()

        // 增加监听弹出框
        add(
        RxBus2.getInstance().toObservable(InviteUpBusBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { bean ->
                    if (bean.roomid.toString() == roomId) {
                        // A new invite dialog is created only when none is showing, so repeated
                        // bus events do not stack dialogs.
                        if (null == inviteUpDialog || !inviteUpDialog!!.isShowing) {
                            inviteUpDialog = InviteUpMicrDialog(this, roomId, bean.hash, bean.timeout)
                            inviteUpDialog?.show()
                        }
                    }
                }
            ))

        // 收到过 0 ~ 9s 内的弹出 弹出跳转
        MicrListManager.inviteUpBusBean?.let {
            // Replays an invite that arrived before this screen existed, but only if it arrived
            // less than 9000 ms ago.
            if (System.currentTimeMillis() - (it.receiveTime!!) < 9000) {
                if (MicrListManager.inviteUpBusBean?.roomid?.toString() == roomId && (null == inviteUpDialog || !inviteUpDialog!!.isShowing)) {
                    // The dialog timeout is 10 seconds minus the whole seconds already elapsed.
                    // For example, an invite received 3500 ms ago gives 10 - 3 = 7 seconds.
                    inviteUpDialog = InviteUpMicrDialog(this, roomId, MicrListManager.inviteUpBusBean?.hash ?: "", 10 - ((System.currentTimeMillis() - (it.receiveTime!!)) / 1000).toInt())
                    inviteUpDialog?.show()
                }
            }
        }
    }

    /**
     * Starts a fresh room session. It resets the mute state, builds RoomInfoManager from the
     * intent's ChatRoomBean, registers this activity as the enter listener and then calls
     * enterRoom. The result arrives later in onEnterRoomResult.
     */
    fun firstEnter() {
        "开始进入房间".e(TAG)
        MicrListManager.muteStatus = MuteStatus.NORMAL
        MicrListManager.callBack = this
        // The safe cast yields null when the extra is missing or is not a ChatRoomBean; that case
        // goes to the home screen.
        val chatRoomBean = intent.getParcelableExtra<Parcelable>("roomInfo") as? ChatRoomBean
        if (chatRoomBean != null) {
            RoomInfoManager.init(chatRoomBean)

            waitingMicroPopupWindow = WaitingMicroPopupWindow(this, roomId)
            // The enter listener must be set before enterRoom is called, or the result callback
            // would have no receiver.
            RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoomListener = this
            RoomInfoManager.getInstance().setSwitchRoomModeListener(this)
            // A dialog that already exists (for example, one created by exitAfterEnter) is reused
            // instead of stacking a second one.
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
     * Rebuilds the UI for a room that RoomInfoManager already holds, without a network entry. It
     * re-registers the listeners, fakes a successful enter result and then restores the seat,
     * mute, style and background state.
     */
    fun reEnter() {
        try {
            MicrListManager.callBack = this
            RoomInfoManager.getInstance().setSwitchRoomModeListener(this)
            RoomInfoManager.getInstance().userStyleChangeListener = this
            findViewById<MicrophoneListView>(R.id.micList)?.let {
                it.micAdapter?.let { micAdapter ->
                    findViewById<TextView>(R.id.tvCharmMain)?.let {
                        // Shows seat 0's mic charm, using 0 when the charm list or the manager is
                        // missing.
                        it.text = micAdapter.transformation(RoomInfoManager.getInstance()?.mikeCharm?.get(0) ?: 0)
                    }
                }
            }
            RoomInfoManager.getInstance().setMikeCharmAndOpenedChangeListener(this, this)
            RoomInfoManager.getInstance().isOpenedMikeCharm = RoomInfoManager.getInstance().isOpenedMikeCharm

            // 模拟进入房间成功
            onEnterRoomResult(1, null)

            // Runs after onEnterRoomResult so that the views and micrAnimManager it set up already
            // exist.
            restoreMicrData()

            userStyleChange(userStyle)
            onBgChange()
        }catch (e: Throwable){
            CrashReport.postCatchedException(e)
            finish()
        }
    }

    /**
     * Replays the state cached in MicrListManager (link state, seat list, waiting list, mute
     * status) into the new views. The order matters: onLinkStatusChange first resets the mic
     * button's selection, and onMuteStatusChange then sets it again.
     */
    private fun restoreMicrData() {
        // 恢复麦上数据
        onLinkStatusChange(MicrListManager.linkState)
        onSetMicrListDatas(MicrListManager.micrList)
        onSetWaitListDatas(MicrListManager.waitList)
        onMuteStatusChange(MicrListManager.muteStatus)
    }

    /**
     * The mic button is selected (shown as off) for both self-mute and being muted by others; only
     * NORMAL clears it.
     */
    private fun onMuteStatusChange(muteStatus: MuteStatus)
    {
        when(muteStatus)
        {
            MuteStatus.NORMAL->{
                findViewById<ImageView>(R.id.micro).isSelected=false
            }
            MuteStatus.SELFMUTE->{
                findViewById<ImageView>(R.id.micro).isSelected=true
            }
            MuteStatus.BEMUTED->{
                findViewById<ImageView>(R.id.micro).isSelected=true
            }
            else->{}
        }
    }

    /**
     * Leaves the current room in the background and then enters the room from the intent, behind a
     * non-cancelable loading dialog.
     */
    fun exitAfterEnter(roomInfo: ChatRoomBean)
    {
        loadingDialog=DialogUtil.showLoadingDialog(this,getString(R.string.Live_EnteringLivingRoom))
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        FloatingView.get().remove()
        add(Observable.create(object : ObservableOnSubscribe<Int> {
            override fun subscribe(it: ObservableEmitter<Int>) {
                // activityDestroy and exitRoom run on the io thread inside the Observable, before
                // the polling loop starts.
                RoomInfoManager.getInstance()?.activityDestroy(this@BaseAudioRoomActivity)
                RoomInfoManager.getInstance().roomEnterAndExitManager.exitRoom()
                //等待60秒，每次等待0.5秒
                var index=0
                val interval=500
                // Polls every 500 ms, up to 120 times, so it waits at most 60 seconds for
                // RoomInfoManager to become null.
                while (index<120)
                {
                    if(RoomInfoManager.getInstance()==null)
                        break
                    SystemClock.sleep(interval.toLong())
                    ++index
                }
                // Emits 1 only when the manager is gone (exit finished) and 0 on timeout; the
                // consumer enters the new room only on 1.
                if(RoomInfoManager.getInstance()!=null)
                {
                    it.onNext(0)
                }
                else
                {
                    it.onNext(1)
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Int> {
            override fun accept(integer: Int?) {
                // A timeout or any other value closes the screen; only a completed exit leads to
                // firstEnter on the main thread.
                if(integer==null||integer!=1)
                {
                    "退出房间失败".e(TAG)
                    finish()
                    return
                }
                firstEnter()
            }
        }, object : Consumer<Throwable> {
            override fun accept(throwable: Throwable?) {
                ("退出房间失败,cause:" + throwable!!.message).e(TAG)
                finish()
            }
        }))
    }

    /**
     * When RoomInfoManager is gone, reading this property closes the activity as a side effect and
     * returns an empty ChatRoomBean, so callers never receive null.
     */
    val chatRoomInfo: ChatRoomBean get() {
        val chatRoomBean=if(RoomInfoManager.getInstance()==null)
                    {
                        finish()
                        ChatRoomBean()
                    }
        else
        {
            RoomInfoManager.getInstance().chatRoomInfo
        }
        return chatRoomBean
    }

    /**
     * Falls back to GUEST and closes the activity when there is no room manager.
     */
    val userStyle: RoomUserStyle get()
    {
        return if(RoomInfoManager.getInstance()==null)
        {
            finish()
            RoomUserStyle.GUEST
        }
        else
        {
            RoomInfoManager.getInstance().userStyle
        }
    }

    /**
     * Returns an empty string, and closes the screen, when there is no room manager; otherwise the
     * numeric room id as text.
     */
    val roomId: String get() {
        return if(RoomInfoManager.getInstance()==null)
        {
            finish()
            ""
        }
        else
        {
            "${chatRoomInfo.roomid}"
        }
    }

    /**
     * Combines the class name with the current room id, so each room gets its own activity hash.
     */
    override fun getActivityHash(): String {
        return javaClass.name +RoomInfoManager.getInstance()?.chatRoomInfo?.roomid
    }

    /**
     * Packs two flags into bits: bit 0 is 1 when the mic button is not selected (mic on), and bit
     * 1 is 1 when the speaker button is not selected. For example, mic on and speaker off gives 1
     * | 0 = 1, and both on gives 1 | 2 = 3.
     */
    fun getMicroAndSpeakerStatus(): Int {
        return (if(!findViewById<ImageView>(R.id.micro).isSelected)1 else 0) or ((if(!findViewById<ImageView>(R.id.speaker).isSelected)1 else 0)shl 1)
    }

    /**
     * Only the speaker bit changes the outcome. Values 0 and 1 silence playback and all remote
     * audio; values 2 and 3 restore the mixing playout volume to the publish volume and unmute
     * remote audio.
     */
    fun handlerMicroAndSpeakerStatus()
    {
        when(getMicroAndSpeakerStatus())
        {
            //麦克风关闭，扬声器关闭
            0->{
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(0F)
                RtcCapabilitiesManager.muteAllRemoteAudio(true)
            }
            //麦克风开启，扬声器关闭
            1->{
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(0F)
                RtcCapabilitiesManager.muteAllRemoteAudio(true)
            }
            //麦克风关闭，扬声器开启
            2->{
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(RtcCapabilitiesManager.getAudioMixingPublishVolume())
                RtcCapabilitiesManager.muteAllRemoteAudio(false)
            }
            //麦克风开启，扬声器开启
            3->{
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(RtcCapabilitiesManager.getAudioMixingPublishVolume())
                RtcCapabilitiesManager.muteAllRemoteAudio(false)
            }
            else->{}
        }
    }

    /**
     * Binds the bottom bar and top bar controls. Each click listener receives time = 500 and a
     * reference to this activity.
     */
    private fun initClickEvent()
    {
        findViewById<ImageView>(R.id.emoji).setSrcSelect("m-icon_enmoji_c;3")
        findViewById<ImageView>(R.id.function_list).setSrcSelect("m-icon_list_c;3")
        findViewById<ImageView>(R.id.micro).setOnClickListener(SelfMuteClickListener(time = 500, activity = this))
        findViewById<ImageView>(R.id.speaker).setOnClickListener(SpeakerClickListener(time = 500, activity = this))
        findViewById<ImageView>(R.id.close_room).setOnClickListener(MoreClickListener(time = 500,activity = this))
        findViewById<View>(R.id.onlineMask).setOnClickListener(UserListClickListener(time = 500,activity = this))
        findViewById<ImageView>(R.id.back).setOnClickListener(ExitClickListener(time = 500,activity = this))
        findViewById<LinearLayout>(R.id.llRankLayout).setOnClickListener(RankClickListener(time = 500,activity = this))
        (findViewById(R.id.viewFlipper) as ViewFlipper).setInAnimation(
                AnimationUtils.loadAnimation(this, R.anim.push_up_in))
        (findViewById(R.id.viewFlipper) as ViewFlipper).setOutAnimation(
                AnimationUtils.loadAnimation(this, R.anim.push_up_out))
        // The rank jump listener gets the layout both as its view and as a later argument, along
        // with the two 500 values and false.
        findViewById<LinearLayout>(R.id.llTopTenLayout).let { it.setOnClickListener(RankListJumpClickListener(it, 500, 500, it, false, this)) }
        findViewById<TextView>(R.id.tvPlayIntroduce).let { it.setOnClickListener(PlayIntroduceClickListener(it, 500, 500, this)) }
    }

    /**
     * Toggles the local user's microphone. A user muted by others only gets a toast. The host on
     * seat 0 flips the RTC mute locally and reports it for seat 0. Anyone else only sends a mute
     * or unmute request for their seat.
     */
    internal fun selfMuteUnmuteMicr() {
        if (MicrListManager.muteStatus == MuteStatus.BEMUTED) { //当前被禁言
            showCustomToast(getString(R.string.Live_YouBeMute))
            return
        }
        val instance = UserManager.getInstance()
        // Seat 0's user id is compared with the local user; a missing seat or user becomes an
        // empty id.
        if (instance.isMe(RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id?:"")) {
            // For the seat 0 host, the RTC mute and the selected state are flipped locally first,
            // and the server is informed after.
            RtcCapabilitiesManager.setMicrophoneMute(!RtcCapabilitiesManager.getPhoneMute())
            findViewById<ImageView>(R.id.micro).isSelected=!findViewById<ImageView>(R.id.micro).isSelected
            if (findViewById<ImageView>(R.id.micro).isSelected) { //状态为true时，麦克风为关闭状态
                MicrListManager.muteStatus = MuteStatus.SELFMUTE //设置麦克风禁用状态为true
                val roomId=this.roomId
                NetInterfaceUtils.muteMic(roomId, 0,this)
                findViewById<ImageView>(R.id.iv_no_say).visibility=View.VISIBLE
            } else { //关闭禁用麦克风
                MicrListManager.muteStatus = MuteStatus.NORMAL //设置麦克风禁用状态为false
                findViewById<ImageView>(R.id.iv_no_say).visibility=View.INVISIBLE
                val roomId=this.roomId
                NetInterfaceUtils.unmuteMic(roomId, 0, this)
            }
        } else {
            // Microphone list index i corresponds to seat i + 1, because seat 0 is handled
            // separately.
            val index =
                MicrListManager.getIndexInMicrList(UserManager.getInstance()?.userId ?: "")
            if (index < 0) {
                return
            }
            val roomId=this.roomId
            // Non-host users do not change the local RTC state here; the request flips based on
            // the current muteStatus, and the state updates when the server event arrives.
            if (MicrListManager.muteStatus == MuteStatus.SELFMUTE) {
                NetInterfaceUtils.unmuteMic(roomId, index + 1, this)
            } else {
                NetInterfaceUtils.muteMic(roomId, index + 1, this)
            }
        }
    }

    /**
     * Online count from the room info followed by the localized person suffix.
     */
    fun setOnlineNum() {
        findViewById<TextView>(R.id.onlineNumber).text = chatRoomInfo.onlines.toString() + toText(R.string.Live_Person)
    }

    /**
     * Tears down everything onEnterRoomResult and firstEnter registered, plus the gift, animation
     * and handler state, before calling super. Every RoomInfoManager call is null-safe, because
     * the manager may already be destroyed.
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
        // Posts a bus event so that prize UI tied to this room can close.
        RxBus2.getInstance().post(CloseRoomPrizeEvent())
        GiftShowManager.get().destroy()
        HandlerPool.remove("showOwnerInfo")
        RoomInfoManager.getInstance()?.unregisterHostListChangeListener(this)
        RoomInfoManager.getInstance()?.unregisterMuteListChangeListener(this)
        micrAnimManager?.clear()
        DialogGiftCenterShow.clearPlay()
        // activityDestroy runs after all listeners are removed and just before super.onFinish.
        MicrListManager.removeMicrCallBack()
        RoomInfoManager.getInstance()?.activityDestroy(this)
        super.onFinish()
    }

    /**
     * Back closes layers one at a time: the expression dialog, then the emoji panel, then the
     * input bar; only when none is open does the default back run.
     */
    override fun onMyBackPressed() {
        dynamicExpressionDialog?.run {
            if (isShowing) {
                dynamicExpressionDialog?.dismiss()
                return
            }
        }


        // run is inline, so this return exits onMyBackPressed itself; any non-null emoji
        // controller consumes the back press.
        emojiDialog?.run {
            dismiss()
            emojiDialog = null
            return
        }

        // The Group's isShow extension is read and written here to collapse the input layout.
        val input_layout = findViewById<Group>(R.id.input_layout)
        if (input_layout.isShow) {
            input_layout.isShow = false
            return
        }
        super.onMyBackPressed()
    }

    /**
     * Sends mute or unmute for a seat by user id. If the user is not in the seat list,
     * getIndexInMicrList gives a negative index; for the seat 0 owner, -1 + 1 = 0 targets seat 0,
     * and any other missing user is ignored.
     */
    fun muteUnmuteMicr(uid: String, ismute: Boolean) {
        var i = MicrListManager.getIndexInMicrList(uid)
        if (i < 0) {
            if (uid == RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: "") {
                if (ismute) {
                    NetInterfaceUtils.muteMic(roomId, i + 1, this)
                } else {
                    NetInterfaceUtils.unmuteMic(roomId, i + 1, this)
                }
            }
            return
        }
        if (ismute) {
            NetInterfaceUtils.muteMic(roomId, i + 1, this)
        } else {
            NetInterfaceUtils.unmuteMic(roomId, i + 1, this)
        }
    }

    /**
     * When the waiting list is not in use, requesting a seat sends upMicr directly for seat index
     * + 1. Otherwise the popup is shown, with the current link state passed in.
     */
    fun showApplyMicrListPop(isApplyed: Boolean, index: Int) {
        if (!isShowWaitingList) {
            NetInterfaceUtils.upMicr(roomId, index + 1, this)
            return
        }
        if (waitingMicroPopupWindow != null) {
            waitingMicroPopupWindow!!.show(
                window.decorView.findViewById<View>(android.R.id.content), userStyle, isApplyed,
                MicrListManager.linkState == LinkState.LINKED
            )
        }
    }

    /**
     * On touch-down outside the focused input, an open expression dialog is dismissed and the
     * touch still goes to super. Any exception is logged and the touch is reported as not handled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                if (KeyBoardUtil.isShouldHideKeyboard(currentFocus, ev)) {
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

    /**
     * The emoji panel is dismissed and dropped on pause, so it is not left open when the screen
     * returns.
     */
    override fun onPause() {
        super.onPause()
        emojiDialog?.run {
            dismiss()
            emojiDialog = null
        }
    }

    /**
     * Shows or hides the seat button, the requesting-audio group and the input controls according
     * to the role. Single-host mode always hides the waiting-list entry points.
     */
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
            // SUPER_ADMIN also disables the emoji, input and gift controls; NORMAL and MUTE only
            // hide the requesting group and may show the seat button.
            RoomUserStyle.SUPER_ADMIN, RoomUserStyle.NORMAL ,RoomUserStyle.MUTE-> {
                findViewById<Group>(R.id.requesting_audio_layout).visibility = View.GONE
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
                        // The seat button appears only when the user is not already linked and the
                        // waiting list is in use.
                        findViewById<ImageView>(R.id.seat).visibility =
                            if (MicrListManager.linkState != LinkState.LINKED && isShowWaitingList)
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
        // Tag 1 and tag 2 swap the avatar ring drawable, the tag text and the tag background; only
        // tag 1 shows the boss SVGA. Tag 0 hides the tag and the SVGA but leaves the ring drawable
        // as it was.
        when (tagId) {
            0 -> {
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
        // The avatar header is told the tag id in every case, including values the when block does
        // not handle.
        findViewById<HeaderView>(R.id.avatar).updateTagId(tagId)
    }

	/**
	 * Draws seat 0 from roomData: an empty seat shows the placeholder icon and the join text; an
	 * occupied seat shows the user's avatar, head ring, mute badge and animation views. Failures
	 * are reported rather than thrown.
	 */
	private fun showSeat0Data() {
		try {
			val seatZero = RoomInfoManager.getInstance().roomData.seats[0]
			setSeatTag(seatZero.tag_id)
			val user = seatZero.user
			if (null == user) {
				findViewById<HeaderView>(R.id.avatar).setImageRes(R.mipmap.icon_emptymic)
				findViewById<ImageView>(R.id.iv_no_say).visibility = View.INVISIBLE
				findViewById<TextView>(R.id.nickName).text = toText(R.string.Live_JoinMic)
				return
			}
			findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.INVISIBLE

			// muted values 1 and 2 both show the muted badge; only 0 hides it.
			findViewById<ImageView>(R.id.iv_no_say).visibility = if (seatZero.muted == 0) View.INVISIBLE else View.VISIBLE
			findViewById<HeaderView>(R.id.avatar).setHeadUrl(user.photo?.small_url)
			findViewById<WaveView2>(R.id.ripple).setColorIsBlue(user.gender != 2)
			// Head ring priority: an explicit clear first, then the user's headRingUrl, then the
			// user's effect.
			if (seatZero.isClearHeadRing) {
				findViewById<HeaderView>(R.id.avatar).clearHeadRing()
			} else if (!TextUtils.isEmpty(user.headRingUrl)) {
				findViewById<HeaderView>(R.id.avatar).setFrameUrl(user.headRingUrl?:"")
			} else {
				findViewById<HeaderView>(R.id.avatar).setFrameUrl(user.effect)
			}
			findViewById<TextView>(R.id.nickName).text = user.name
			// Binds the seat 0 user to the avatar-area views, so later animations for that uid
			// play there.
			micrAnimManager?.initSeat0(user.id?:"", findViewById<SVGAImageView>(R.id.iv_emoji), findViewById<TextView>(R.id.giftNum),
				findViewById<SVGAImageView>(R.id.iv_shaizi), findViewById<TextView>(R.id.tvPluginAnim))

			// When the local user holds seat 0, the RTC role is set to 0 and the mic is unmuted,
			// making the user an active speaker.
			if (UserManager.getInstance().isMe(user.id)) {
				RtcCapabilitiesManager.setRole(0)
				RtcCapabilitiesManager.setMicrophoneMute(false)
				findViewById<ImageView>(R.id.micro).visibility = View.VISIBLE
			}
		} catch (th: Throwable) {
			CrashReport.postCatchedException(th)
		}
	}

	/**
	 * Empties seat 0 in roomData and resets its views. The user id is read before user is set to
	 * null, so the animation removal and the RTC role change still see who left.
	 */
	private fun clearSeat0Data() {
		setSeatTag(RoomInfoManager.getInstance().roomData.seats[0].tag_id)
		val localUid: String = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
		RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.also {
			micrAnimManager?.remove(it.user?.id?:"")
			it.user = null
			it.locked = false
			it.muted = 0
		}
		findViewById<HeaderView>(R.id.avatar).setImageRes(R.mipmap.icon_emptymic)
		findViewById<ImageView>(R.id.iv_no_say).visibility =  View.INVISIBLE
		findViewById<TextView>(R.id.nickName).text = toText(R.string.Live_JoinMic)
		findViewById<WaveView2>(R.id.ripple).clear()

		// If the local user was on seat 0, the RTC role goes back to 1 and the mic is muted.
		if (UserManager.getInstance().isMe(localUid)) {
			RtcCapabilitiesManager.setRole(1)
			RtcCapabilitiesManager.setMicrophoneMute(true)
		}
	}

	/**
	 * 房间模式切换,刷新ui
	 */
	fun refreshModeUi() {
		// Single-host mode hides the seat list and the requesting group; multi-seat mode shows the
		// list and scrolls the message list to the end after 300 ms, once layout has changed.
		if (isSingleMode) {
			findViewById<MicrophoneListView>(R.id.micList)?.visibility = View.GONE
			findViewById<Group>(R.id.requesting_audio_layout)?.visibility = View.GONE
		} else {
			findViewById<MicrophoneListView>(R.id.micList)?.visibility = View.VISIBLE
			findViewById<Group>(R.id.requesting_audio_layout)?.visibility = if (userStyle.isManager && isShowWaitingList) View.VISIBLE else View.GONE
			post(300L) {
				if (isFinishing) return@post
				// Scrolling by Integer.MAX_VALUE moves to the bottom whatever the current offset
				// is.
				findViewById<RecyclerView>(R.id.message_list).scrollBy(0, Integer.MAX_VALUE)
			}
		}
		val giftParams = findViewById<RoomGiftView>(R.id.gift_float_item).layoutParams as ConstraintLayout.LayoutParams
		val memberInSvga = findViewById<SVGAImageView>(R.id.memberInSvgaIv).layoutParams as ConstraintLayout.LayoutParams

		// Re-anchors the entrance SVGA and the gift float between two layouts. In single mode the
		// SVGA hangs below the mini-nick text with a 43 dp top margin, and the gift float sits 5
		// dp below it. In multi mode the SVGA sits 5 dp above the seat list's bottom. -1 is
		// ConstraintLayout's UNSET value and clears the other constraint.
		if (isSingleMode) {
			memberInSvga.topToBottom = findViewById<TextView>(R.id.miniMemberInNick).id
			memberInSvga.bottomToBottom = -1
			memberInSvga.bottomMargin = 0
			memberInSvga.topMargin = UIUtil.dip2px(this, 43.0)
			giftParams.topToBottom = findViewById<SVGAImageView>(R.id.memberInSvgaIv).id
			giftParams.topMargin = UIUtil.dip2px(this, 5.0)
		} else {
			memberInSvga.topToBottom = -1
			memberInSvga.bottomToBottom = findViewById<MicrophoneListView>(R.id.micList).id
			memberInSvga.bottomMargin = UIUtil.dip2px(this, 5.0)
			memberInSvga.topMargin = 0
			giftParams.topToBottom = findViewById<TextView>(R.id.miniMemberInNick).id
			giftParams.topMargin = 0
		}
		// The changed params are assigned back so that the views request a new layout.
		findViewById<RoomGiftView>(R.id.gift_float_item).layoutParams = giftParams
		findViewById<SVGAImageView>(R.id.memberInSvgaIv).layoutParams = memberInSvga
	}

	override fun onRoomInfoUpdate(chatRoomBean: ChatRoomBean) {
		RoomInfoManager.getInstance().updateChatRoom(chatRoomBean)
	}

	// 处理表情动画
	fun handlerRoomExpression(gifUrl: String, imageUrl: String, user: UserInfo, type: Int) {
		addAnimojiAnim(user.id, gifUrl, imageUrl, type)
	}

	override fun onSetMicrListDatas(datas: List<MicrListBean>) {
		findViewById<MicrophoneListView>(R.id.micList).setDatas(datas)
	}

	/**
	 * A host keeps the waiting popup open and only updates its state; other roles close it. The
	 * seat button is hidden in both cases.
	 */
	override fun onLinkSuccess() {
		actionEvent2(this@BaseAudioRoomActivity, "apple_mic_suc")
		if (userStyle != RoomUserStyle.HOST) {
			waitingMicroPopupWindow?.dismiss()
		} else {
			waitingMicroPopupWindow?.updateState(false, true)
		}
		findViewById<ImageView>(R.id.seat).visibility = View.GONE
	}

	override fun onUpMicr(index: Int) {
		findViewById<MicrophoneListView>(R.id.micList).upMicr(index)
		pkDialog?.notifyDataSetChanged()
	}

	/**
	 * Leaving a seat closes a running ChromonsFragment and drops the user's pending seat
	 * animations.
	 */
	override fun isSelfMickChange(isOnMicr: Boolean) {
		if (!isOnMicr) {
			(getFragment(ChromonsFragment::class.java) as? ChromonsFragment)?.also {
				it.finishFragment()
			}
			micrAnimManager?.remove(UserManager.getInstance().userId)
		}
	}

    /**
     * Index 0 is the seat 0 avatar. A status of 0 clears the ring but puts the VIP effect back for
     * VIP users. Other indexes map to adapter item index - 1.
     */
    override fun onHeadRingChange(index: Int, state: GoodsDressUpUse) {
        if (index == 0) {
            if (state.status == 0) {
                findViewById<HeaderView>(R.id.avatar).clearHeadRing()
                UserManager.getInstance().userInfo?.let {
                    if (it.vip) {
                        findViewById<HeaderView>(R.id.avatar).setFrameUrl(it.effect)
                    }
                }
            } else {
                findViewById<HeaderView>(R.id.avatar).setFrameUrl(state.url ?: "")
            }
        } else {
            findViewById<MicrophoneListView>(R.id.micList).getMicAdapter()?.notifyItemChanged(index - 1)
        }
    }

    /**
     * When the local user leaves a multi-seat room, the mic button is hidden and the seat button
     * may appear again. The list is updated for everyone.
     */
    override fun onDownMicr(index: Int, uid: String) {
        if (uid == UserManager.getInstance().userId) {
            if (!isSingleMode) {
                findViewById<ImageView>(R.id.micro).visibility = View.GONE
                findViewById<ImageView>(R.id.seat).visibility =
                    if (userStyle != RoomUserStyle.HOST && isShowWaitingList) View.VISIBLE else View.GONE
            }
        }
        removeMicrAnim(uid)
        findViewById<MicrophoneListView>(R.id.micList).downMicr(index)
        pkDialog?.notifyDataSetChanged()
    }

    override fun onLockUnlockMicr(index: Int) {
        findViewById<MicrophoneListView>(R.id.micList).lockUnlockMicr(index)
    }

    override fun onMuteUnmuteMicr(index: Int, muted: Int) {
        findViewById<MicrophoneListView>(R.id.micList).muteUnmuteMicr(index, muted, this)
    }

    /**
     * Each waiting-list change updates the popup first and then calls the abstract
     * onWaittingMicrListChange hook.
     */
    override fun onSetWaitListDatas(data: List<UserInfo>) {
        waitingMicroPopupWindow?.setDatas(data)
        onWaittingMicrListChange()
    }

    override fun onWaitAdd() {
        waitingMicroPopupWindow?.add()
        onWaittingMicrListChange()
    }

    override fun onWaitCancelOrExit(index: Int) {
        waitingMicroPopupWindow?.remove(index)
        onWaittingMicrListChange()
    }

    /**
     * Every link change resets the mic button to unselected (mic on). Only LINKED shows the
     * button.
     */
    override fun onLinkStatusChange(linkState: LinkState) {
        findViewById<ImageView>(R.id.micro).isSelected = false
        when (linkState) {
            LinkState.LINKED -> findViewById<ImageView>(R.id.micro).visibility = View.VISIBLE
            LinkState.NORMAL, LinkState.REQUESTING -> findViewById<ImageView>(R.id.micro).visibility = View.GONE
            else -> {}
        }
    }

    override fun onRemoveAnim(uid: String) {
        removeMicrAnim(uid)
    }

    override fun onWaitChange() {
        onWaittingMicrListChange()
    }

    override fun onMicrAnim(imageUrl: String, gifUrl: String, user: UserInfo, type: Int) {
        addAnimojiAnim(user.id, gifUrl, imageUrl, type)
    }

    /**
     * A blank user id is ignored; otherwise the user is removed from both the seat list and the
     * waiting list.
     */
    open fun memberExit(name: String?, userId: String) {
        if (!TextUtils.isEmpty(userId)) {
            MicrListManager.removeFromMicrListAndWaitting(userId)
        }
    }

    // Leaves the room only once, shows a toast and closes the screen after three seconds.
    private fun onMemberKicked() {
        if (killing) return
        synchronized(Companion.javaClass) {
            killing = true
            RoomInfoManager.getInstance()?.roomEnterAndExitManager?.killMe()
            showCustomToast(R.string.Live_MemberBeKill.toText())
            // Posting through a view runs the finish on the UI thread 3000 ms later, after the
            // toast has been shown.
            findViewById<MicrophoneListView>(R.id.micList).postDelayed(
                {
                    finish()
                },
                3000
            )
        }
    }

    /**
     * Runs on a cache-pool thread. The local volume is added to the speaker map under the local
     * user id only when it is above 5. For example, meSpeak 8 and no map gives a single-entry map,
     * while meSpeak 3 and no map draws nothing.
     */
    override fun onReportSpeaker(meSpeak: Int?, speakers: MutableMap<String, Int>?) {
        ThreadPool.submitToCacheThreadPool {
            val meSpeakVal = meSpeak ?: 0
            if (speakers == null) {
                if (meSpeakVal > 5 && !TextUtils.isEmpty(UserManager.getInstance().userId)) {
                    playSpeakAnim(mutableMapOf(UserManager.getInstance().userId to meSpeakVal))
                }
            } else {
                if (meSpeakVal > 5 && !TextUtils.isEmpty(UserManager.getInstance().userId)) {
                    speakers[UserManager.getInstance().userId] = meSpeakVal
                }
                playSpeakAnim(speakers)
            }
        }
    }

    /**
     * Seat list updates are posted to the UI handler. The seat 0 ripple gets a wave only when the
     * owner's level is above 5; with no seat 0 user the method stops after the list update.
     */
    private fun playSpeakAnim(speakers: MutableMap<String, Int>) {
        HandlerPool.post {
            findViewById<MicrophoneListView>(R.id.micList)?.setSpeakers(speakers)
        }
        val owner = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: return
        val num = speakers[owner] ?: 0
        if (!TextUtils.isEmpty(owner) && num > 5) {
            HandlerPool.post {
                findViewById<WaveView2>(R.id.ripple).addWave(num)
            }
        }
    }

    fun queryUserStatus(uid: String): UserStatusBean {
        return MicrListManager.queryUserStatus(uid)
    }

    /**
     * Sends downMic for a user on the seat list, or for the seat 0 owner; any other uid is
     * ignored.
     */
    fun downMicr(uid: String) {
        if (MicrListManager.getIndexInMicrList(uid) < 0) {
            val owner = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
            if (owner == uid) {
                NetInterfaceUtils.downMic(chatRoomInfo.roomid.toString(), uid, this@BaseAudioRoomActivity)
            }
        } else {
            NetInterfaceUtils.downMic(chatRoomInfo.roomid.toString(), uid, this@BaseAudioRoomActivity)
        }
    }

    /**
     * Clears the seat list view and the waiting popup, then runs the subclass hook.
     */
    override fun clearMicrListAndWaitList() {
        findViewById<MicrophoneListView>(R.id.micList).clearMicrListAndWaitList()
        waitingMicroPopupWindow?.clearMicrListAndWaitList()
        onWaittingMicrListChange()
    }

    /**
     * Loads the room background on an io thread and decodes it center-cropped to the screen size.
     * Glide's submit().get() blocks that io thread until the bitmap is ready, and the bitmap is
     * then set on the main thread. Errors are only printed.
     */
    override fun onBgChange() {
        var disposable = Observable.just(RoomInfoManager.getInstance().chatRoomInfo.bg.big_url)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                Glide.with(this@BaseAudioRoomActivity)
                    .asBitmap()
                    .load(RoomInfoManager.getInstance().chatRoomInfo.bg.big_url)
                    .centerCrop()
                    .submit(
                        ScreenUtil.getScreenWidth(SampleApplicationLike.getApp()),
                        ScreenUtil.getScreenHeight(SampleApplicationLike.getApp()))
                    .get()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A recycled bitmap is skipped so that a recycled image is not drawn.
                    if (it != null && !it.isRecycled) {
                        findViewById<ImageView>(R.id.iv_bg).setImageBitmap(it)
                    }
                },
                {
                    it.printStackTrace()
                }
            )
        add(disposable)
    }

    /**房间礼物相关 操作*/
    fun startDonate(users: List<MicrUserInfo>, gift: Gift, number: Int, listener: (Boolean) -> Unit){
        // Gifting the whole room with only one person online shows a tip instead of sending.
        if (users is GiftDialog.AllRoomUserList && chatRoomInfo.onlines <=1){
            getString(R.string.Live_CallPartnersTip).showToast()
            return
        }
        main { startDonateAction(gift, users,listener,number) }
    }

    /**
     * Starts the next combo send only when a gift and targets are recorded and no send is in
     * progress; the flag is cleared in stopLineClickDonate.
     */
    fun lineClickDonate(listener: (Boolean) -> Unit) {
        if (curGift!=0&&curUserIds.isNotEmpty() && !sendGiftRequesting){
            sendGiftRequesting = true
            main {
                lineClickDonateAction(listener)
                curHitId=""
            }
        }
    }

    /**
     * Ends a gift combo. It posts room.imShowGift messages and local gift lines according to who
     * was targeted, then resets the combo fields. The branches are checked in order: named seat
     * users (not a lucky bag), then all seats, then the whole room, then a plain reset.
     */
    fun stopLineClickDonate(){
        sendGiftRequesting = false
        curHitId = ""
        val name = Gift.getGiftOfConfig(curGift)?.name?:""
        val img = Gift.getGiftOfConfig(curGift)?.video
        when{
            //送同一个麦上的多个人时 非福袋
            !curIsFudai&&curDonateNames.size>0&&hitNum>0 -> {
                main {
                    curDonateNames.forEach {
                        val data = DiyBean<GiftDonateContent>()
                        data.action = "room.imShowGift"
                        data.data = GiftDonateContent()
                        data.data.fromName= UserManager.getInstance().userInfo.name
                        data.data.fromId= UserManager.getInstance().userInfo.id
                        data.data.toName = it.username
                        // A missing target profile is fetched through checkAndGet and cached in
                        // userMap, so the next combo to the same user skips the request.
                        var to: UserInfo? = RoomMessageManager.getInstance()?.userMap?.get(it.userid)
                        if (to==null){
                            to = checkAndGet(iPost.rxGetUserInfo(it.userid,""),this@BaseAudioRoomActivity as INetObserver)
                            RoomMessageManager.getInstance()?.userMap?.put(it.userid,to)
                        }
                        data.data.to = JSON.toJSONString(to)
                        data.data.giftName = name
                        data.data.num = hitNum
                        data.data.giftImg = img

                        RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(data)

                        val gift = GiftContent()
                        gift.fromName = data.data.fromName
                        gift.fromId = data.data.fromId
                        gift.toName = data.data.toName
                        gift.to = to
                        gift.giftName = data.data.giftName
                        gift.giftNum = data.data.num
                        gift.giftImg= data.data.giftImg

                        RoomInfoManager.getInstance()?.roomMessageManager?.addGiftMsg(gift, UserManager.getInstance().userInfo)
                    }
                    // The reset happens inside the main block, after the loop; curHitId was
                    // already cleared at the top.
                    curGift = 0
                    hitNum = 0
                    curUserIds = ""
                    curIsFudai = false
                }

            }
            //全麦
            sendAllMic -> {
                val data = DiyBean<GiftDonateContent>()
                data.action = "room.imShowGift"
                data.data = GiftDonateContent()
                data.data.fromName= UserManager.getInstance().userInfo.name
                data.data.fromId= UserManager.getInstance().userInfo.id
                data.data.toName = getString(R.string.Live_SendAllMicOrder)
                data.data.giftName = name
                data.data.num = hitNum

                RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(data)

                val gift = GiftContent()
                gift.fromName = data.data.fromName
                gift.fromId = data.data.fromId
                gift.isAllMember = true
                gift.giftName = data.data.giftName
                gift.giftNum = data.data.num
                gift.toName = data.data.toName

                RoomInfoManager.getInstance()?.roomMessageManager?.addGiftMsg(gift, UserManager.getInstance().userInfo)

                curGift = 0
                hitNum = 0
                curUserIds = ""
                curIsFudai= false
            }
            //送全柆人
            curDonateNames is GiftDialog.AllRoomUserList -> {
                val data = DiyBean<GiftDonateContent>()
                data.action = "room.imShowGift"
                data.data = GiftDonateContent()
                data.data.fromName= UserManager.getInstance().userInfo.name
                data.data.fromId= UserManager.getInstance().userInfo.id
                data.data.toName = getString(R.string.Live_RoomAllMemmer)
                data.data.giftName = name
                data.data.num = hitNum

                RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(data)

                val gift = GiftContent()
                gift.fromName = data.data.fromName
                gift.fromId = data.data.fromId
                gift.isAllMember = true
                gift.giftName = data.data.giftName
                gift.giftNum = data.data.num
                gift.toName = data.data.toName

                RoomInfoManager.getInstance()?.roomMessageManager?.addGiftMsg(gift, UserManager.getInstance().userInfo)


                curGift = 0
                hitNum = 0
                curUserIds = ""
                curIsFudai= false
            }
            else -> {
                curGift = 0
                hitNum = 0
                curUserIds = ""
                curIsFudai= false
            }
        }

    }

    /**
     * Skipped while finishing, so the float view is not animated on a closing screen.
     */
    override fun showGiftAnimator(msg: GiftInfo) {
        if (isFinishing) return
        val giftAnim = findViewById<RoomGiftView>(R.id.gift_float_item)
        giftAnim.show(msg)
    }

    /**新增礼物动画*/
    fun addGiftAnim(uid: String, url: String, num: Int): Unit {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(url)) return
        val animBean = MicrAnimManager.AnimBean()
        animBean.animType = MicrAnimManager.AnimType.Gift
        animBean.num = num
        animBean.url = url
        val masterId = RoomInfoManager.getInstance().roomData.seats[0].user?.id?:""
        if (masterId ==uid){
            micrAnimManager?.addAnim(
                uid,
                findViewById<SVGAImageView>(R.id.iv_emoji),
                findViewById<TextView>(R.id.giftNum),
                animBean
            )
        }else {
            findViewById<MicrophoneListView>(R.id.micList).getUidAnimViews(uid)?.let {
                micrAnimManager?.addAnim(
                    uid,
                    it.first,
                    it.second,
                    animBean
                )
            }
        }
    }

    // 添加表情动画到视图
    open fun addAnimojiAnim(uid: String, url: String, resultRes: String, type: Int) {
        // Type 106 skips the empty uid/url check; every other type needs both values.
        if (type != 106 && (TextUtils.isEmpty(uid) || TextUtils.isEmpty(url))) {
            return
        }
        val anim = MicrAnimManager.AnimBean().apply {
            // Types above 100 use the ShaiZi animation type and, on seat 0, the iv_shaizi and
            // tvPluginAnim views; lower types are Animoji in the emoji and gift-count views.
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
                // The seat list returns a view pair for the uid (its shape depends on type > 0);
                // users not on a seat get nothing.
                micrAnimManager?.addAnim(uid, it.first, it.second, anim)
            }
        }
    }

    // 清除动画状态
    fun removeMicrAnim(uid: String) {
        // An empty uid is ignored.
        if (TextUtils.isEmpty(uid)) {
            return
        }
        micrAnimManager?.remove(uid)
    }

    // 判断是否是单主持模式
    val isSingleMode: Boolean
        get() = chatRoomInfo.mode == 1

    /**
     * Handles the entry result, both for a real enterRoom and for reEnter's simulated code 1.
     * Negative codes are failures; otherwise the method registers every room listener and builds
     * all room views.
     */
    override fun onEnterRoomResult(code: Int, cause: String?) {
        try {
            // The dismiss is wrapped because the dialog may belong to a window that is already
            // gone.
            loadingDialog?.dismiss()
        } catch (e: Throwable) {
        }
        // For negative codes other than -3 with a cause: a cause matching that exact text opens
        // the password dialog; any other cause is shown, the room manager is destroyed and the
        // screen closes after 3000 ms.
        if (code < 0) {
            if (cause != null && code != -3) {
                cause.e(TAG)

                if ("房间已加密" == cause) {
                    showPwdDialog()
                    return
                }

                showCustomToast(cause!!)
                if (RoomInfoManager.getInstance() != null)
                    RoomInfoManager.getInstance().destroy()
                HandlerPool.postDelayed(3000) {
                    this@BaseAudioRoomActivity.finish()
                }
            }
            justFirebaseEvent(this, "First_enter_room_Fail")
            // Code -3 opens the audience end screen with the room id and owner id, then destroys
            // the room manager and finishes at once.
            if (code == -3) {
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

        // Registered only on success, and unregistered again in onFinish.
        RoomInfoManager.getInstance().roomMessageManager.registerRoomEventCallback(this)
        RoomInfoManager.getInstance().roomEnterAndExitManager.registerLeaveRoomListener(this)
        // KEYBOARD
        initInput()
        //更新模式与房间风格
        refreshModeUi()
        //动画管理
        micrAnimManager = MicrAnimManager(this)
        // micrAnimManager is created just before this, and showSeat0Data needs it for initSeat0.
        onBgChange()
        initClickEvent()
        showSeat0Data()
        setOnlineNum()
        
        //礼物特使动画
        GiftShowManager.isInit = true
        // GiftShowManager is flagged as initialized before this activity is set as its callback.
        GiftShowManager.get().setCallback(this)
        RoomInfoManager.getInstance().registerHostListChangeListener(this)
        RoomInfoManager.getInstance().registerMuteListChangeListener(this)
        //礼物连击
        RoomInfoManager.getInstance().roomMessageManager.registerMsgSendCallback(this)
        RoomInfoManager.getInstance().roomMessageManager.setRoomFollowMsgCallback(this)

        RoomInfoManager.getInstance()?.activityCreate(this@BaseAudioRoomActivity)

        findViewById<MarqueeTextView>(R.id.roomName).text = chatRoomInfo.name
        // After 2000 ms the room name is padded to at least 14 characters before the marquee is
        // turned on. For example, a 5-character name gets 9 filler characters appended. The task
        // does nothing if the screen is already finishing.
        HandlerPool.postDelayed(2000) {
            if (isOnFinish)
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

        // A local user on seat 0 is treated as LINKED, which controls the mic and seat buttons.
        if (UserManager.getInstance()
                .isMe(RoomInfoManager.getInstance().roomData.seats[0].user?.id ?: "")
        ) {
            MicrListManager.linkState = LinkState.LINKED
        }

        findViewById<MicrophoneListView>(R.id.micList)?.apply {
            this.micAdapter?.also {
                this@BaseAudioRoomActivity.findViewById<TextView>(R.id.tvCharmMain)?.text = it.transformation(RoomInfoManager.getInstance()?.mikeCharm?.get(0) ?: 0)
            }
        }

        // The speaker button's selected state mirrors whether all remote audio is muted.
        findViewById<ImageView>(R.id.speaker).isSelected = RtcCapabilitiesManager.getMuteAllRemoteAudio()

        // Shows a non-cancelable prompt when app notifications are off. The right button opens
        // this app's system settings page.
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
                setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                    override fun onLeftButtonClick() {
                        dismiss()
                    }

                    override fun onRightButtonClick() {
                        dismiss()
                        // Send the user to the app's system settings to enable notifications
                        this@BaseAudioRoomActivity.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", this@BaseAudioRoomActivity.packageName, null)
                            )
                        )
                    }
                })
                setButtonHeight(40)
                setCancelable(false)
                show()
                // Kept so that onResume can tell when the prompt has been closed.
                notificationRequestDialog = this
            }
        }
    }

    /**
     * Once the notification prompt is no longer showing, the reference is dropped and the room
     * notification is shown; this happens once per prompt.
     */
    override fun onResume() {
        super.onResume()
        notificationRequestDialog?.takeIf { it.isShowing.not() }?.let {
            notificationRequestDialog = null
            RoomInfoManager.getInstance()?.showNotification()
        }
    }

    /**
     * 房间设置了密码，弹出密码对话框
     */
    private fun showPwdDialog() {
        // Asks for the room password. On submit it shows or reuses the loading dialog, stores the
        // password in the companion and retries enterRoom. On cancel it destroys the room manager
        // and closes the screen.
        ChatroomPwdDialog(this.getActivity()!! as BaseActivity, chatRoomInfo.roomid,
            { pwd: String ->
                if (loadingDialog == null) {
                    loadingDialog = DialogUtil.showLoadingDialog(
                        this@BaseAudioRoomActivity,
                        R.string.Live_EnteringLivingRoom.toText()
                    )
                    loadingDialog?.setCancelable(false)
                    loadingDialog?.show()
                } else {
                    loadingDialog?.show()
                }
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
        // A null argument re-applies seat 0's current muted value from roomData.
        val mutedStatus = muted ?: RoomInfoManager.getInstance().roomData.seats[0].muted
        when (mutedStatus) {
            // 0 = normal, 1 = self-muted, 2 = muted by others. Each case updates the badge and
            // seat 0's muted field; only when the local user holds seat 0 does it also set
            // muteStatus, the RTC mute and the mic button.
            0 -> {//0 正常
                findViewById<ImageView>(R.id.iv_no_say).visibility = View.INVISIBLE
                RoomInfoManager.getInstance().roomData.seats[0].muted = 0
                if (UserManager.getInstance()
                        .isMe(RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: "")
                ) {
                    MicrListManager.muteStatus = MuteStatus.NORMAL
                    RtcCapabilitiesManager.setMicrophoneMute(false)
                    val micView = findViewById<ImageView>(R.id.micro)
                    micView.isSelected = false
                }
            }
            // Muting also clears the seat 0 ripple, so no voice waves stay on screen.
            1 -> {//1 静麦
                findViewById<ImageView>(R.id.iv_no_say).visibility = View.VISIBLE
                findViewById<WaveView2>(R.id.ripple).clear()

                RoomInfoManager.getInstance().roomData.seats[0].muted = 1
                if (UserManager.getInstance()
                        .isMe(RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: "")
                ) {
                    MicrListManager.muteStatus = MuteStatus.SELFMUTE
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
                    MicrListManager.muteStatus = MuteStatus.BEMUTED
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
        // The loading dialog is dismissed and the leave flag is set for every result code.
        loadingDialog?.dismiss()
        isLeaveRoomed = true
        // Code -1 only shows the error message, if there is one, and keeps the screen open.
        if (code == -1) {

            if (data?.second?.message != null) {
                showCustomToast(data.second!!.message!!)
            }
        } else {
            RoomInfoManager.getInstance()?.activityDestroy(this@BaseAudioRoomActivity)

            // When RoomUtils says so, the screen just closes. Otherwise a Balance result leads to
            // the owner end screen; without it, code 1 opens the audience end screen before
            // finishing.
            if (RoomUtils.getFromUtils()) {
                finish()
            } else {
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
                    if (code == 1) {
                        startActivity(Intent(this,AudioRoomEndAudienceActivity::class.java).apply {
                            // A room id that is not numeric is sent as 0.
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

    // 通道监听事件
    /**
     * 房间事件
     */
    override fun onEvent(eventCode: Int, attachment: MsgAttachment?, customMsgData: Pair<JSONObject, UserInfo>?) {
        // Events are mapped to AppRoomEvent; unknown codes return here. Most branches read fields
        // from the JSON in customMsgData.first.
        if (userStyle == null) return
        val type = AppRoomEvent.typeOfValue(eventCode) ?: return
        when (type) {
            // The closing PK payload is parsed with Gson and posted on RxBus2; the team PK
            // background is turned off.
            AppRoomEvent.pkclose -> { //PK关闭
                val gson = Gson()
                val pkInfo = gson.fromJson(customMsgData!!.first.getString("pk"), RoomPk::class.java)
                pkInfo?.let {
                    RxBus2.getInstance().post(it)
                }
                isPking = false

                isShowTeamPkOvalBg(false)
            }
            // Missing player_id becomes an empty string; d and score default to 0 through
            // getIntValue.
            AppRoomEvent.pkvote -> { //PK投票
                val pkVote = RoomPkVote(
                    customMsgData!!.first.getString("player_id") ?: "",
                    customMsgData.first.getIntValue("d"),
                    customMsgData.first.getIntValue("score")
                )
                RxBus2.getInstance().post(pkVote)
            }
            // Only a kick that names the local user closes this screen.
            AppRoomEvent.kick -> { //踢人出房间
                val user = customMsgData!!.first.getObject("user", UserInfo::class.java)
                if (UserManager.getInstance().isMe(user?.id)) { // 如果是本人
                    onMemberKicked()
                }
            }
            AppRoomEvent.toggleMiccharm -> { //开启魅力值
                val roomInfoManager = RoomInfoManager.getInstance()
                if (roomInfoManager != null) {
                    val openedMikeCharm =
                        customMsgData!!.first.getBoolean("open")
                    roomInfoManager.setOpenedMikeCharm(openedMikeCharm)
                }
            }
            AppRoomEvent.miccharmUpdated -> { //更新魅力值
                val charmNo = customMsgData!!.first
                    .getIntValue("no")
                val charm = customMsgData.first
                    .getIntValue("charm")
                RoomInfoManager.getInstance()?.setMikeCharm(charmNo, charm)
            }
            // Every entry refreshes the online count. Entries with recovery set are not announced.
            // A user with an entrance effect whose SVGA url resolves is queued for the full
            // animation; everyone else gets the short mini-nick line.
            AppRoomEvent.enter -> { //有人进入房间
                setOnlineNum()
                val sentence = customMsgData?.first
                val user = sentence?.getObject("user", UserInfo::class.java)
                val isRecovery = sentence?.getBooleanValue("recovery")
                if (isRecovery!!) return
                val nickName = if (user == null) R.string.Live_Anonymous.toText() else user.name
                val efect = user?.effect
                // Each effect value is converted to Long before the entrance SVGA is looked up.
                if (efect?.isNotEmpty() == true) {
                    val longs = mutableListOf<Long>()
                    efect.forEach {
                        longs.add(it.toLong())
                    }
                    val url = SVGAnimationUtils.getEntranceSVGAnimById(longs)
                    if (!url.isNullOrEmpty()) {
                        memberInList.add(Pair(nickName, url))
                        memberInAnim()
                    } else {
                        showMiniMemberIn(nickName)
                    }
                } else {
                    showMiniMemberIn(nickName)
                }
                // During a PK, the joining user's id is posted so PK views can include them.
                if (isPking && user != null) {
                    user.id?.let {
                        RxBus2.getInstance().post(RoomPk.RoomPkEnter(it))
                    }
                }
            }
            AppRoomEvent.leave -> { //有人退出房间
                setOnlineNum()
                val dataRoot: JSONObject? = customMsgData?.first
                val userId = dataRoot?.getString("user_id") ?: return
                // Seat 0 is cleared only when its user leaves and the event's zombie flag is
                // false. A missing user_id or zombie field drops the event after the online count
                // is refreshed.
                val isZombie = dataRoot.getBoolean("zombie") ?: return
                if (isPking) {
                    RxBus2.getInstance().post(RoomPk.RoomPkLeave(userId))
                }
                val id = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
                id.let {
                    if (it == userId && !isZombie) {
                        clearSeat0Data()
                    }
                }
            }
            // Only sitting on seat 0 (no == 0) is handled here. An existing seat 0 user is cleared
            // first, then the new user is written with mute and lock reset and the seat is
            // redrawn.
            AppRoomEvent.sit -> {
                // seat 0 对于当前对象来说相当于host的位置，需要包装成Host单独渲染
                val data = customMsgData?.first ?: return
                val myNo = data.getIntValue("no")
                if (myNo != 0) return
                val user = data.getObject("user", UserInfo::class.java)
                val seat = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)
                seat?.run {
                    if (seat.user != null) {
                        clearSeat0Data()
                    }
                    seat.user = user
                    seat.muted = 0
                    seat.locked = false
                }
                showSeat0Data()
            }
            // Clears seat 0 only when the user who stood up is the current seat 0 user.
            AppRoomEvent.stand -> { //离开麦位
                val userId = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id
                val clientUserId = customMsgData?.first?.getString("user_id")
                if (userId != null && clientUserId != null) {
                    if (userId == clientUserId) {
                        clearSeat0Data()
                    }
                }
            }
            // Parses the gift event and looks up the gift in the config. Gifts with receivers that
            // are not all-room play per-seat animations; other gifts use the floating banner. Each
            // event is then passed to GiftShowManager.
            AppRoomEvent.gift -> { //有人送礼物
                val info = Gson().fromJson<GiftLineInfo>(
                    customMsgData!!.first!!.toJSONString(),
                    object : TypeToken<GiftLineInfo>() {}.type
                )

                val gift: Gift? = Gift.getGiftOfConfig(info.gift_id)
                if (info.to.nullSize() > 0 && !info.all) {
                    for (user in info.to) {
                        // The count shown is amount for the first hit and hits afterwards. For
                        // example, hits 1 with amount 10 shows 10, and hits 4 shows 4.
                        val num = if (info.hits == 1) info.amount else info.hits
                        gift?.run {
                            addGiftAnim(user.id, this.video?.cover?.small_url ?: "", num)
                        }
                    }
                } else {
                    // The banner uses the first receiver's name, or an empty name when there are
                    // no receivers.
                    showGiftAnimator(GiftInfo().apply {
                        from = info.from
                        to = User().apply {
                            name = info.to?.firstOrNull()?.name ?: ""
                        }
                        gift_id = info.gift_id
                        hit_id = info.hit_id
                        amount = info.amount
                        hits = info.hits
                    })
                }
                // The full-screen SVGA plays once per hit_id, only for gifts with a positive coin
                // value, and only while the svga_switch cache flag is on (default on).
                if (null != gift && cur_hit_id != info.hit_id) {
                    if (gift.coin > 0 && CacheManager.getBoolean("svga_switch", true)) {
                        cur_hit_id = info.hit_id
                        DialogGiftCenterShow.showSVGA(this@BaseAudioRoomActivity, gift.id)
                    }
                }

                GiftShowManager.get().addGiftMsg(info)
            }
            // Resolves the lucky bag from StaticConfig and, for each receiver, the gift it
            // produced from Config. Events for an unknown bag are dropped; unknown gifts skip only
            // that receiver.
            AppRoomEvent.fudai -> {
                val fuDaiEventBean =
                    customMsgData?.first?.toJavaObject(FudaiEventBean::class.java) ?: return
                //福袋
                val fudai = StaticConfig.get?.fudais?.firstOrNull {
                    it?.id == fuDaiEventBean.fudai_id
                } ?: return
                fuDaiEventBean.to?.forEach {
                    if (it == null) return@forEach
                    val to = it
                    val gift = Config.getConfigValue()?.gifts?.firstOrNull { return@firstOrNull (it?.id == to.gift_id) } ?: return@forEach
                    val forUser = to.id ?: ""
                    gift.run {
                        addGiftAnim(forUser, this.video?.cover?.small_url ?: "", fuDaiEventBean.hits)
                    }
                    if (fudai.coin > 0 && CacheManager.getBoolean("svga_switch", true)) {
                        cur_hit_id = fuDaiEventBean.hit_id ?: ""
                        // The SVGA key puts the bag id in the upper bits and adds the gift id. For
                        // example, bag 3 and gift 7 give 3 * 65536 + 7 = 196615.
                        DialogGiftCenterShow.showSVGA(this@BaseAudioRoomActivity, fudai.id.shl(16) + to.gift_id)
                    }
                    if (CacheManager.getBoolean("svga_switch", true)) {
                        fudaiTipList.add("${fuDaiEventBean.from?.name} 打赏 ${to.name}" to fudai.name)
                        // Only the first tip starts the loop and shows the two tip views. Later
                        // tips just join the queue, and the loop hides the views and cancels
                        // itself once the queue is empty.
                        if (loopJob == null) {
                            DialogGiftCenterShow.tvFuDaiLeft?.setShow(true)
                            DialogGiftCenterShow.tvFuDaiRight?.setShow(true)
                            loopJob = mainScope.loop {
                                // Shows the queued lucky-bag tips one by one, then hides the tip views
                                val tip = fudaiTipList.pollFirst()
                                if (tip != null) {
                                    DialogGiftCenterShow.tvFuDaiLeft?.text = tip.first
                                    DialogGiftCenterShow.tvFuDaiRight?.text = tip.second
                                } else {
                                    DialogGiftCenterShow.tvFuDaiLeft?.setShow(false)
                                    DialogGiftCenterShow.tvFuDaiRight?.setShow(false)
                                    loopJob?.cancel()
                                    loopJob = null
                                }
                            }
                        }
                    } else {
                        // With the SVGA switch off, pending tips are dropped instead of shown.
                        fudaiTipList.clear()
                    }
                    // Only the sender's own client posts the room.imShowLuckyBag message and the
                    // local lucky-bag line, matched by user name. This avoids one copy per viewer.
                    if (UserManager.getInstance().userInfo.name == fuDaiEventBean.from?.name) {
                        val diyBean = DiyBean<Any>()
                        diyBean.action = "room.imShowLuckyBag"
                        diyBean.data = FuDaiContent()
                        (diyBean.data as FuDaiContent).fromName = UserManager.getInstance().userInfo.name
                        (diyBean.data as FuDaiContent).toName = to.name
                        (diyBean.data as FuDaiContent).giftName = gift.name
                        (diyBean.data as FuDaiContent).giftImg = gift.video
                        (diyBean.data as FuDaiContent).luckyBagName = fudai.name
                        RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(diyBean as MessageContent)
                        RoomInfoManager.getInstance()?.roomMessageManager?.addFudaiMsg(diyBean.data as FuDaiContent, UserManager.getInstance().userInfo)
                    }
                }
            }
            // Only seat 0 mute changes are handled here; the other seats update through
            // MicrListManager callbacks.
            AppRoomEvent.muteMic -> { //开麦与闭麦
                val no = customMsgData!!.first.getIntValue("no")
                val muted = customMsgData.first.getIntValue("muted")
                if (no == 0) { // 房主开麦与闭麦
                    setOwnerMicStatus(muted)
                }
            }
            // Shows or hides the rank strip and starts or stops its flipper to match. The ranking
            // value is read but not used here.
            AppRoomEvent.showRank -> {
                val isShow = customMsgData!!.first.getBooleanValue("is_show")
                val ranking = customMsgData.first.getIntValue("ranking")
                val llRankLayout = findViewById<LinearLayout>(R.id.llRankLayout)
                llRankLayout.setShow(isShow)
                val viewFlipper = findViewById<ViewFlipper>(R.id.viewFlipper)
                if (isShow) {
                    if (!viewFlipper.isFlipping) {
                        viewFlipper.startFlipping()
                    }
                } else {
                    if (viewFlipper.isFlipping) {
                        viewFlipper.stopFlipping()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * 显示或隐藏团队PK的光圈背景
     */
    fun isShowTeamPkOvalBg(isShow: Boolean) {
        // Records the team PK flag and updates the seat ovals. The seat 0 avatar shows the team of
        // the first seat list entry while shown, and team 0 when hidden.
        isTeamPking = isShow
        MicrListManager.showTeamOvalBg()
        findViewById<MicrophoneListView>(R.id.micList).isShowTeamPkOvalBg(isShow)
        if (isShow) {
            findViewById<HeaderView>(R.id.avatar).setTeam(MicrListManager.getAllMicrListData()?.get(0)?.user?.team ?: 0)
        } else {
            findViewById<HeaderView>(R.id.avatar).setTeam(0)
        }
    }

    //显示迷你进房昵称，500ms后隐藏
    private fun showMiniMemberIn(nickName: String) {
        // Removing the tagged task first restarts the 500 ms hide timer, so quick successive
        // entries do not hide the newest name early.
        HandlerPool.remove(showMiniNickTag)
        findViewById<TextView>(R.id.miniMemberInNick).text = nickName
        findViewById<TextView>(R.id.miniMemberInNick).visibility = View.VISIBLE
        findViewById<TextView>(R.id.miniMemberInNickPostfix).visibility = View.VISIBLE
        HandlerPool.postDelayed(500L, showMiniNickTag) {
            if (isOnFinish) {
                return@postDelayed
            }
            findViewById<TextView>(R.id.miniMemberInNick).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.miniMemberInNickPostfix).visibility = View.INVISIBLE
        }
    }

    fun leaveRoom(result: (Boolean) -> Unit) {
    }

    /**
     * Subclasses inflate the layout here. It is called from onCreate before any entry result
     * arrives.
     */
    abstract fun initView()

    /**
     * Subclasses set up the input bar; it is called from onEnterRoomResult before the mode UI is
     * refreshed.
     */
    abstract fun initInput()

    /**
     * Called after every waiting-list or seat-list change so that subclasses can refresh their
     * counters.
     */
    abstract fun onWaittingMicrListChange()

    /**
     * The background music callbacks do nothing here; subclasses may override them.
     */
    override fun onPlayStateUI(isPlayStatus: Boolean) {}

    override fun onPlayIndexUpdate(position: Int) {}

    override fun onMusicListEmptyed() {}

    override fun onPlayAudioFinish() {}

    override fun onPlayAudioProgress(duration: Long, currentPosition: Long) {}

    override fun onPlayAudioError() {}

    override fun onPlayAudioSuccess() {}

    /**
     * Switching to single-host mode clears the seats and waiting list, closes ChromonsFragment and
     * clears the seat animations; switching to multi mode shows a toast. Both then refresh the
     * style and the layout.
     */
    override fun onSwitchRoomMode() {
        if (isSingleMode) {
            MicrListManager.clearMicrListAndWaitList()
            (getFragment(
                ChromonsFragment::class.java
            ) as? ChromonsFragment)?.finishFragment()
            micrAnimManager?.clear()
        } else {
            showCustomToast(toText(R.string.Live_MultiSuccessHost))
        }
        userStyleChange(userStyle)
        refreshModeUi()
    }

    /**
     * The result of this user's own mode switch request. On success single mode clears the lists
     * (passing true) and the layout is refreshed; on failure the cause is shown, if any.
     */
    override fun switchRoomResult(success: Boolean, cause: String?) {
        dismissLoading()
        if (success) {
            if (isSingleMode) {
                MicrListManager.clearMicrListAndWaitList(true)
            } else {
                showCustomToast(toText(R.string.Live_MultiSuccess))
            }
            refreshModeUi()
        } else {
            cause?.let { showCustomToast(it) }
        }
    }

    /**
     * Only the local user is told of gaining or losing host rights, and never in single-host mode.
     */
    override fun onHostListChange(isAdd: Boolean, userId: String) {
        if (UserManager.getInstance().isMe(userId) && !isSingleMode) {
            if (isAdd) {
                showCustomToast(toText(R.string.Live_MemberBeHost))
            } else {
                showCustomToast(toText(R.string.Live_BeCancelHost))
            }
        }
    }

    /**
     * As with host changes, only the local user's own mute-list changes produce a toast, and only
     * in multi-seat mode.
     */
    override fun onMuteListChange(isAdd: Boolean, userId: String) {
        if (UserManager.getInstance().isMe(userId) && !isSingleMode) {
            if (isAdd) {
                showCustomToast(toText(R.string.Live_MemberBeMute))
            } else {
                showCustomToast(toText(R.string.Live_BeCancelMute))
            }
        }
    }

    @JvmOverloads
    fun initRoomPk(roomPk: RoomPk, isShowMsg: Boolean = true) {
        if (isFinishing)return
        isPking = true
        pkType = roomPk.type
        val hostContent = getString(
            R.string.Live_StartPkOrVoteTip, when (roomPk.type) {
                3 -> toText(R.string.Live_PopularityVote)
                1 -> toText(R.string.Live_PersonalPK)
                2 -> toText(R.string.Live_TeamPK)
                else -> ""
            }
        )
        val pkfrag: BasePkFragment? = when (roomPk.type) {
            1 -> BasePkFragment.create(roomPk)
            2 -> {
                isShowTeamPkOvalBg(true)
                BasePkFragment.create(roomPk)
            }
            3 -> BasePkFragment.create(roomPk)
            else -> null
        }
        pkfrag ?: return
        // When isShowMsg is true, a notice naming the PK kind is added to the chat and the
        // mute-list listeners are notified with an empty id.
        if (isShowMsg) {
            ChatMessage(null, false).apply {
                setMessage(MessageType.NOTICE, NoticeContent(hostContent))


            }.also {
                RoomInfoManager.getInstance()?.roomMessageManager?.addMsg(it)
            }
            RoomInfoManager.getInstance()?.notifyMuteListChange(true, "")
        }
        // The fragment container is shown, and the fragment is added with commitAllowingStateLoss
        // so that a call after state saving does not throw.
        findViewById<FrameLayout>(R.id.flPlugins).setShow(true)
        supportFragmentManager.beginTransaction()
            .add(com.zalrorel.winkchat.store2.R.id.flPlugins, pkfrag as Fragment).commitAllowingStateLoss()
    }

    //是否显示魅力值
    override fun invoke(isNeedShowCharm: Boolean) {
        // Receives the charm on/off switch from RoomInfoManager. When charm is turned off, the
        // seat 0 charm text is reset to "0".
        findViewById<MicrophoneListView>(R.id.micList)?.setOpenCharm(isNeedShowCharm)
        findViewById<FrameLayout>(R.id.flCharm)?.setShow(isNeedShowCharm)
        if(!isNeedShowCharm){
            findViewById<TextView>(R.id.tvCharmMain).text = "0"
        }
    }

    //魅力值
    override fun invoke(micType: Int, charm_val: Int) {
        // micType 0 is seat 0, whose charm is formatted by the adapter's transformation into
        // tvCharmMain; other values go to the seat list.
        if(micType==0){
            findViewById<MicrophoneListView>(R.id.micList)?.apply {
                micAdapter?.let {
                    this@BaseAudioRoomActivity.findViewById<TextView>(R.id.tvCharmMain)?.apply {
                        text = it.transformation(charm_val)
                    }
                }
            }
        }else{
            findViewById<MicrophoneListView>(R.id.micList)?.setCharm(micType,charm_val)
        }
    }

    /**
     * Empty default; subclasses may override it to react to a member joining.
     */
    open fun memberIn(name: String, userId: String) {

    }

    /**
     * Subclasses play the entrance animations queued in memberInList; it is called after each
     * entry with a resolved SVGA url.
     */
    abstract fun memberInAnim()
}
