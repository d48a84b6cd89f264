package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.getFragment
import com.zalrorel.winkchat.utils.extend.setShow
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
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsFragment
import com.zalrorel.winkchat.view.audio.room.plugin.pk.BasePkFragment
import com.zalrorel.winkchat.view.iwidget.HeaderView

/**
 * 房间基类
 * 房间需实现初始化相关的方法，剩下的动画及麦位、等待列表视图和数据的处理，基本一致，无须重写
 */
abstract class BaseAudioRoomActivity : BaseActivity(),
    BackgroundMusicManager by BackgroundMusicManagerImpl,
    BackgroundMusicListener,
    GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback,
    MicrListManager.OnMicrCallBack, EnterRoomListener, LeaveRoomListener, UserStyleChangeListener,
    MsgSendCallback, RoomEventCallback, SwitchRoomModeListener, HostListChangeListener,
    MuteListChangeListener, RoomFollowMsgCallback, (Boolean) -> Unit,
    (Int, Int) -> Unit {
    companion object {
        /**
         * This lets Java callers read it as a static field.
         */
        @JvmStatic
        var isShow: Boolean = false
        val isShowWaitingList: Boolean = false
        var msgID = 0
        //房间密码
        var roomPwd: String = ""
    }

    //是否是PK中
    private var isPking = false
    var isTeamPking = false
    private var micrAnimManager: MicrAnimManager? = null
    private var pkType: Int = 0
    private val showMiniNickTag: String = "showMiniNickTag"


    /**
     * 显示或隐藏团队PK的光圈背景
     */
    fun isShowTeamPkOvalBg(isShow: Boolean) {
        isTeamPking = isShow
        MicrListManager.showTeamOvalBg()
        findViewById<MicrophoneListView>(R.id.micList).isShowTeamPkOvalBg(isShow)
        if (isShow) {
            // The avatar takes the team of the first seat's user, falling back to 0, the same
            // value used when hiding.
            findViewById<HeaderView>(R.id.avatar).setTeam(MicrListManager.getAllMicrListData()?.get(0)?.user?.team ?: 0)
        } else {
            findViewById<HeaderView>(R.id.avatar).setTeam(0)
        }
    }

    //显示迷你进房昵称，500ms后隐藏
    private fun showMiniMemberIn(nickName: String) {
        // Cancel any pending hide first, so a second arrival within 500ms keeps its name visible
        // for a full 500ms instead of being hidden by the earlier timer.
        HandlerPool.remove(showMiniNickTag)
        findViewById<TextView>(R.id.miniMemberInNick).text = nickName
        findViewById<TextView>(R.id.miniMemberInNick).visibility = View.VISIBLE
        findViewById<TextView>(R.id.miniMemberInNickPostfix).visibility = View.VISIBLE
        HandlerPool.postDelayed(500L, showMiniNickTag) {
            // The activity may be finishing when the delayed hide runs, so the views are left
            // alone then.
            if (isOnFinish) {
                return@postDelayed
            }
            findViewById<TextView>(R.id.miniMemberInNick).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.miniMemberInNickPostfix).visibility = View.INVISIBLE
        }
    }

    fun leaveRoom(result: (Boolean) -> Unit) {
    }


    abstract fun initView()

    abstract fun initInput()


    abstract override fun onWaittingMicrListChange()


    override fun onPlayStateUI(isPlayStatus: Boolean) {}
    override fun onPlayIndexUpdate(position: Int) {}
    override fun onMusicListEmptyed() {}
    override fun onPlayAudioFinish() {}
    override fun onPlayAudioProgress(duration: Long, currentPosition: Long) {}

    override fun onPlayAudioError() {}
    override fun onPlayAudioSuccess() {}

    override fun onSwitchRoomMode() {
        // Single mode drops the seat and wait lists, closes the chromons plugin and clears seat
        // animations.
        if (isSingleMode()) {
            MicrListManager.clearMicrListAndWaitList()
            (getFragment(
                ChromonsFragment::class.java
            ) as? ChromonsFragment)?.finishFragment()
            micrAnimManager?.clear()
        } else {
            showCustomToast(toText(R.string.Live_MultiSuccessHost))
        }
        // User style and mode UI are refreshed after either mode.
        userStyleChange(getUserStyle())
        refreshModeUi()
    }

    override fun switchRoomResult(success: Boolean, cause: String?) {
        // Loading is dismissed on both success and failure.
        dismissLoading()
        if (success) {
            if (isSingleMode()) {
                MicrListManager.clearMicrListAndWaitList(true)
            } else {
                showCustomToast(toText(R.string.Live_MultiSuccess))
            }
            refreshModeUi()
        } else {
            // A failure with a null cause shows no toast.
            cause?.let { showCustomToast(it) }
        }
    }

    override fun onHostListChange(isAdd: Boolean, userId: String) {
        // Only toast when the change concerns the current user and the room is not in single mode.
        if (UserManager.getInstance().isMe(userId) && !isSingleMode()) {
            if (isAdd) {
                showCustomToast(toText(R.string.Live_MemberBeHost))
            } else {
                showCustomToast(toText(R.string.Live_BeCancelHost))
            }
        }
    }

    override fun onMuteListChange(isAdd: Boolean, userId: String) {
        if (UserManager.getInstance().isMe(userId) && !isSingleMode()) {
            if (isAdd) {
                showCustomToast(toText(R.string.Live_MemberBeMute))
            } else {
                showCustomToast(toText(R.string.Live_BeCancelMute))
            }
        }
    }


    /**
     * This generates a Java overload without isShowMsg, which then defaults to true.
     */
    @JvmOverloads
    fun initRoomPk(roomPk: RoomPk, isShowMsg: Boolean = true) {
        // When finishing, PK state and views are left unchanged.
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
                // Team PK also switches on the team oval background before its fragment is
                // created.
                isShowTeamPkOvalBg(true)
                BasePkFragment.create(roomPk)
            }
            3 -> BasePkFragment.create(roomPk)
            else -> null
        }
        // Types other than 1, 2 and 3 stop here, before any notice, container or fragment is
        // added.
        pkfrag ?: return
        if (isShowMsg) {
            ChatMessage(null, false).apply {
                setMessage(MessageType.NOTICE, NoticeContent(hostContent))


            }.also {
                RoomInfoManager.getInstance()?.roomMessageManager?.addMsg(it)
            }
            RoomInfoManager.getInstance()?.notifyMuteListChange(true, "")
        }
        findViewById<FrameLayout>(R.id.flPlugins).setShow(true)
        supportFragmentManager.beginTransaction()
            .add(com.zalrorel.winkchat.store2.R.id.flPlugins, pkfrag as Fragment).commitAllowingStateLoss()
    }


    //是否显示魅力值
    override fun invoke(isNeedShowCharm: Boolean) {
        // The activity is itself its (Boolean) -> Unit callback, which shows or hides charm
        // values.
        findViewById<MicrophoneListView>(R.id.micList)?.setOpenCharm(isNeedShowCharm)
        findViewById<FrameLayout>(R.id.flCharm)?.setShow(isNeedShowCharm)
        // Reset the main counter while hidden so showing it again starts from "0".
        if(!isNeedShowCharm){
            findViewById<TextView>(R.id.tvCharmMain).text = "0"
        }
    }

    //魅力值
    override fun invoke(micType: Int, charm_val: Int) {
        // Type 0 is the main seat, shown in tvCharmMain via the adapter's formatting. Nothing
        // changes if the adapter is null.
        if(micType==0){
            findViewById<MicrophoneListView>(R.id.micList)?.apply {
                micAdapter?.let {
                    this@BaseAudioRoomActivity.findViewById<TextView>(R.id.tvCharmMain)?.apply {
                        text = it.transformation(charm_val)
                    }
                }
            }
        }else{
            // Any other type updates the matching seat in the mic list.
            findViewById<MicrophoneListView>(R.id.micList)?.setCharm(micType,charm_val)
        }
    }

    open fun memberIn(name: String, userId: String) {

    }

    abstract fun memberInAnim()

}
