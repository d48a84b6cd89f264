package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.os.SystemClock
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.setSrcSelect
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
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.floatingview.FloatingView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

abstract class BaseAudioRoomActivity:BaseActivity(),
        BackgroundMusicManager by BackgroundMusicManager.instance,
        BackgroundMusicListener,GiftShowManager.GiftCallback,
        RoomUserInfoDialog.OnClickCallback, MicrListManager.OnMicrCallBack, EnterRoomListener,
        LeaveRoomListener, UserStyleChangeListener, MsgSendCallback, RoomEventCallback, SwitchRoomModeListener, HostListChangeListener,MuteListChangeListener, RoomFollowMsgCallback,
        Function1<Any?, Any?>, Function2<Any?, Any?, Any?> {
    private var loadingDialog: Dialog?=null
    private fun onMuteStatusChange(muteStatus: MuteStatus)
    {
        // A selected mic icon means the mic is shown off, so self-mute and being muted look the
        // same.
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

    fun exitAfterEnter(roomInfo: ChatRoomBean)
    {
        loadingDialog=DialogUtil.showLoadingDialog(this,getString(R.string.Live_EnteringLivingRoom))
        // Not cancelable, so the user cannot dismiss it while the previous room is still being
        // exited.
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        FloatingView.get().remove()
        add(Observable.create(object : ObservableOnSubscribe<Int> {
            override fun subscribe(it: ObservableEmitter<Int>) {
                RoomInfoManager.getInstance()?.activityDestroy(this@BaseAudioRoomActivity)
                RoomInfoManager.getInstance().roomEnterAndExitManager.exitRoom()
                //等待60秒，每次等待0.5秒
                var index=0
                val interval=500
                // Polls every 500 ms for up to 120 rounds (120 × 0.5 s = 60 s), leaving early once
                // the manager instance is gone, which marks the previous room exit as finished.
                while (index<120)
                {
                    if(RoomInfoManager.getInstance()==null)
                        break
                    SystemClock.sleep(interval.toLong())
                    ++index
                }
                // Emits 1 when the instance was cleared within the wait and 0 when it still exists
                // after the full 60 s.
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
                // Anything but 1, including null, counts as a failed exit and closes this screen
                // instead of entering the new room.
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


    fun getChatRoomInfo(): ChatRoomBean {
        // Without a room manager this screen is closed, but a blank bean is still returned so
        // callers never get null; execution continues after finish().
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


    fun getUserStyle() :RoomUserStyle
    {
        // Same rule as getChatRoomInfo: finish() and return GUEST when no manager exists.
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

    fun getRoomId():String{
        // Returns an empty id after finish() when no manager exists.
        return if(RoomInfoManager.getInstance()==null)
        {
            finish()
            ""
        }
        else
        {
            "${getChatRoomInfo().roomid}"
        }
    }

    override fun getActivityHash(): String {
        // When there is no room, the null id is appended as the text "null".
        return javaClass.name +RoomInfoManager.getInstance()?.chatRoomInfo?.roomid
    }

    fun getMicroAndSpeakerStatus(): Int {
        // Bit 0 is set when the mic is on (not selected), bit 1 when the speaker is on. Example:
        // mic off, speaker on gives 0 or (1 shl 1) = 2.
        return (if(!findViewById<ImageView>(R.id.micro).isSelected)1 else 0) or ((if(!findViewById<ImageView>(R.id.speaker).isSelected)1 else 0)shl 1)
    }

    fun handlerMicroAndSpeakerStatus()
    {
        // Only bit 1 (speaker) changes the outcome: 0 and 1 silence playout and remote audio, 2
        // and 3 restore playout to the publish volume.
        when(getMicroAndSpeakerStatus())
        {
            //麦克风关闭，扬声器关闭
            0->{
                RtcCapabilitiesManager.audioMixingPlayoutVolume=0F
                RtcCapabilitiesManager.muteAllRemoteAudio(true)
            }
            //麦克风开启，扬声器关闭
            1->{
                RtcCapabilitiesManager.audioMixingPlayoutVolume=0F
                RtcCapabilitiesManager.muteAllRemoteAudio(true)
            }
            //麦克风关闭，扬声器开启
            2->{
                RtcCapabilitiesManager.audioMixingPlayoutVolume=RtcCapabilitiesManager.audioMixingPublishVolume
                RtcCapabilitiesManager.muteAllRemoteAudio(false)
            }
            //麦克风开启，扬声器开启
            3->{
                RtcCapabilitiesManager.audioMixingPlayoutVolume=RtcCapabilitiesManager.audioMixingPublishVolume
                RtcCapabilitiesManager.muteAllRemoteAudio(false)
            }
            else->{}
        }
    }

    private fun initClickEvent()
    {
        findViewById<ImageView>(R.id.emoji).setSrcSelect("m-icon_enmoji_c;3")
        findViewById<ImageView>(R.id.function_list).setSrcSelect("m-icon_list_c;3")
        findViewById<ImageView>(R.id.micro).setOnClickListener(MicroClickListener(time = 500, activity = this))
        findViewById<ImageView>(R.id.speaker).setOnClickListener(SpeakerClickListener(time = 500, activity = this))
        findViewById<ImageView>(R.id.close_room).setOnClickListener(CloseRoomClickListener(time = 500,activity = this))
        findViewById<View>(R.id.onlineMask).setOnClickListener(OnlineMaskClickListener(time = 500,activity = this))
        findViewById<ImageView>(R.id.back).setOnClickListener(BackClickListener(time = 500,activity = this))
        findViewById<LinearLayout>(R.id.llRankLayout).setOnClickListener(RankJumpClickListener(time = 500,activity = this))
        (findViewById(R.id.viewFlipper) as ViewFlipper).setInAnimation(
                AnimationUtils.loadAnimation(this, R.anim.push_up_in))
        (findViewById(R.id.viewFlipper) as ViewFlipper).setOutAnimation(
                AnimationUtils.loadAnimation(this, R.anim.push_up_out))
        findViewById<LinearLayout>(R.id.llTopTenLayout).setOnClickListener(TopTenClickListener(time = 500,activity = this))
        findViewById<TextView>(R.id.tvPlayIntroduce).setOnClickListener(PlayIntroduceClickListener(time = 500,activity = this))
    }

    internal fun selfMuteUnmuteMicr() {
        // A user muted by others cannot change the mic state here.
        if (MicrListManager.muteStatus == MuteStatus.BEMUTED) { //当前被禁言
            showCustomToast(getString(R.string.Live_YouBeMute))
            return
        }
        val instance = UserManager.getInstance()
        // Seat 0 holder toggles the icon locally and reports seat 0; an empty id is used when seat
        // 0 has no user.
        if (instance.isMe(RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id?:"")) {
            RtcCapabilitiesManager.microphoneMute=!RtcCapabilitiesManager.phoneMute
            findViewById<ImageView>(R.id.micro).isSelected=!findViewById<ImageView>(R.id.micro).isSelected
            if (findViewById<ImageView>(R.id.micro).isSelected) { //状态为true时，麦克风为关闭状态
                MicrListManager.muteStatus = MuteStatus.SELFMUTE //设置麦克风禁用状态为true
                val roomId=getRoomId()
                NetInterfaceUtils.muteMic(roomId, 0,this)
                findViewById<ImageView>(R.id.iv_no_say).visibility=View.VISIBLE
            } else { //关闭禁用麦克风
                MicrListManager.muteStatus = MuteStatus.NORMAL //设置麦克风禁用状态为false
                findViewById<ImageView>(R.id.iv_no_say).visibility=View.INVISIBLE
                val roomId=getRoomId()
                NetInterfaceUtils.unmuteMic(roomId, 0, this)
            }
        } else {
            // Other users report their seat as list index + 1; index -1 means not on a seat, so
            // nothing happens.
            val index =
                MicrListManager.getIndexInMicrList(UserManager.getInstance()?.userId ?: "")
            if (index < 0) {
                return
            }
            val roomId=getRoomId()
            // Self-muted users are unmuted; every other state is muted.
            if (MicrListManager.muteStatus == MuteStatus.SELFMUTE) {
                NetInterfaceUtils.unmuteMic(roomId, index + 1, this)
            } else {
                NetInterfaceUtils.muteMic(roomId, index + 1, this)
            }
        }
    }


}
