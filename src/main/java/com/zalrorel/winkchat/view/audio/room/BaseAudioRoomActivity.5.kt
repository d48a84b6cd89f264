package com.zalrorel.winkchat.view.audio.room

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.chatRoom.WaitingMicroPopupWindow
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.chatRoom.bean.UserStatusBean
import com.zalrorel.winkchat.chatRoom.pk.PkDialog
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ThreadPool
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
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.iwidget.HeaderView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class BaseAudioRoomActivity : BaseActivity(),
    BackgroundMusicManager, BackgroundMusicListener, GiftShowManager.GiftCallback,
    RoomUserInfoDialog.OnClickCallback,
    MicrListManager.OnMicrCallBack, EnterRoomListener, LeaveRoomListener,
    UserStyleChangeListener, MsgSendCallback, RoomEventCallback, SwitchRoomModeListener,
    HostListChangeListener, MuteListChangeListener, RoomFollowMsgCallback {

    var hitNum = 0
    var curGift = 0
    var curIsFudai = false
    var curIsPackage = false
    var curUserIds = ""
    var curHitId = ""
    var sendGiftRequesting = false

    private var waitingMicroPopupWindow: WaitingMicroPopupWindow? = null
    private var isShowWaitingList: Boolean = false
    private var pkDialog: PkDialog? = null

    override fun onHeadRingChange(index: Int, state: GoodsDressUpUse) {
        if (index == 0) {
            // Status 0 removes the ring; a VIP user then falls back to their VIP effect frame
            // instead of no frame.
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
            // Index 0 is the avatar header; mic-list adapter positions are offset by one, so seat
            // index 3 refreshes adapter item 2.
            findViewById<MicrophoneListView>(R.id.micList).getMicAdapter()?.notifyItemChanged(index - 1)
        }
    }

    override fun onDownMicr(index: Int, uid: String) {
        if (uid == UserManager.getInstance().userId) {
            // In single mode the mic and seat buttons are left as they are.
            if (!isSingleMode) {
                findViewById<ImageView>(R.id.micro).visibility = View.GONE
                // After stepping down, a non-host gets the seat button back only while the waiting
                // list is shown.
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

    override fun onLinkStatusChange(linkState: LinkState) {
        // Selection is cleared on every link change; states other than the three listed keep their
        // current visibility.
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

    var killing: Boolean = false

    open fun memberExit(name: String?, userId: String) {
        // An empty user id is ignored so no list lookup happens for it.
        if (!TextUtils.isEmpty(userId)) {
            MicrListManager.removeFromMicrListAndWaitting(userId)
        }
    }

    // Leaves the room only once, shows a toast and closes the screen after three seconds.
    private fun onMemberKicked() {
        // Checked before the lock so repeated kick events skip leaving the room, the toast and the
        // scheduled close.
        if (killing) return
        synchronized(Companion.javaClass) {
            killing = true
            RoomInfoManager.getInstance()?.roomEnterAndExitManager?.killMe()
            showCustomToast(R.string.Live_MemberBeKill.toText())
            // The close is delayed 3000 ms so the toast can be read before the screen finishes.
            findViewById<MicrophoneListView>(R.id.micList).postDelayed(
                {
                    finish()
                },
                3000
            )
        }
    }

    override fun onReportSpeaker(meSpeak: Int?, speakers: MutableMap<String, Int>?) {
        // Runs on a pool thread; the speakers map is mutated here before the UI update.
        ThreadPool.submitToCacheThreadPool {
            val meSpeakVal = meSpeak ?: 0
            if (speakers == null) {
                // With no speakers map, a map is built only when the local user is louder than 5,
                // e.g. a level of 8 gives {userId: 8}, while 3 plays nothing.
                if (meSpeakVal > 5 && !TextUtils.isEmpty(UserManager.getInstance().userId)) {
                    playSpeakAnim(mutableMapOf(UserManager.getInstance().userId to meSpeakVal))
                }
            } else {
                // Own level is merged only above 5; other speakers are still passed on even when
                // the local user is quiet.
                if (meSpeakVal > 5 && !TextUtils.isEmpty(UserManager.getInstance().userId)) {
                    speakers[UserManager.getInstance().userId] = meSpeakVal
                }
                playSpeakAnim(speakers)
            }
        }
    }

    private fun playSpeakAnim(speakers: MutableMap<String, Int>) {
        // Called off the main thread, so every view update is posted through HandlerPool.
        HandlerPool.post {
            findViewById<MicrophoneListView>(R.id.micList)?.setSpeakers(speakers)
        }
        // The room owner is whoever sits in seat 0; with no seat-0 user, only the mic list is
        // updated and the ripple is skipped.
        val owner = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: return
        val num = speakers[owner] ?: 0
        // Same threshold as the local user: the owner's ripple grows only for levels above 5.
        if (!TextUtils.isEmpty(owner) && num > 5) {
            HandlerPool.post {
                findViewById<WaveView2>(R.id.ripple).addWave(num)
            }
        }
    }

    fun queryUserStatus(uid: String): UserStatusBean {
        return MicrListManager.queryUserStatus(uid)
    }

    fun downMicr(uid: String) {
        // A negative index means the user is not on the mic list; the seat-0 owner is still sent
        // the down-mic request.
        if (MicrListManager.getIndexInMicrList(uid) < 0) {
            val owner = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
            if (owner == uid) {
                NetInterfaceUtils.downMic(chatRoomInfo.roomid.toString(), uid, this@BaseAudioRoomActivity)
            }
        } else {
            NetInterfaceUtils.downMic(chatRoomInfo.roomid.toString(), uid, this@BaseAudioRoomActivity)
        }
    }

    override fun clearMicrListAndWaitList() {
        findViewById<MicrophoneListView>(R.id.micList).clearMicrListAndWaitList()
        waitingMicroPopupWindow?.clearMicrListAndWaitList()
        onWaittingMicrListChange()
    }

    override fun onBgChange() {
        var disposable = Observable.just(RoomInfoManager.getInstance().chatRoomInfo.bg.big_url)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                // Glide's get() blocks, so the load runs on the io scheduler; the bitmap is
                // centre-cropped to screen size.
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
                    // The bitmap is checked before use because a recycled bitmap cannot be drawn.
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
}
