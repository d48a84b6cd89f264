package com.zalrorel.winkchat.view.audio.room

import android.text.TextUtils
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.DiyBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftInfo
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.showToast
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
import com.zalrorel.winkchat.view.audio.room.manager.RoomMessageManager
import com.zalrorel.winkchat.view.audio.room.model.GiftContent
import com.zalrorel.winkchat.view.audio.room.model.GiftDonateContent
import com.zalrorel.winkchat.view.audio.room.widget.RoomGiftView
import com.opensource.svgaplayer.SVGAImageView

abstract class BaseAudioRoomActivity : BaseActivity()
    , BackgroundMusicManager, BackgroundMusicListener, GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback,
    MicrListManager.OnMicrCallBack, EnterRoomListener, LeaveRoomListener, UserStyleChangeListener, MsgSendCallback, RoomEventCallback, SwitchRoomModeListener, HostListChangeListener, MuteListChangeListener,
    RoomFollowMsgCallback {

    private var micrAnimManager: MicrAnimManager? = null

    var sendAllMic = false

    var curGift = 0

    var hitNum = 0

    var curIsFudai = false//当前是否是福袋礼物

    var sendGiftRequesting = false

    var curDonateNames = arrayListOf<MicrUserInfo>()

    /**房间礼物相关 操作*/
    fun startDonate(users: List<MicrUserInfo>, gift: Gift, number: Int, listener: (Boolean) -> Unit){
        // Sending to everyone in the room needs at least one other person online. Otherwise a tip
        // is shown and the listener is never called.
        if (users is GiftDialog.AllRoomUserList && chatRoomInfo.onlines <=1){
            getString(R.string.Live_CallPartnersTip).showToast()
            return
        }
        main { startDonateAction(gift, users,listener,number) }
    }

    var curUserIds = ""

    private var curHitId = ""

    fun lineClickDonate(listener: (Boolean) -> Unit) {
        // The flag is set before posting to the main thread, so repeated taps are dropped until
        // stopLineClickDonate clears it. A zero gift or empty target list also sends nothing.
        if (curGift!=0&&curUserIds.isNotEmpty() && !sendGiftRequesting){
            sendGiftRequesting = true
            main {
                lineClickDonateAction(listener)
                curHitId=""
            }
        }
    }

    fun stopLineClickDonate(){
        sendGiftRequesting = false
        curHitId = ""
        // Both lookups fall back safely when curGift has no config entry: the name becomes empty
        // and the image null.
        val name = Gift.getGiftOfConfig(curGift)?.name?:""
        val img = Gift.getGiftOfConfig(curGift)?.video
        when{
            //送同一个麦上的多个人时 非福袋
            !curIsFudai&&curDonateNames.size>0&&hitNum>0 -> {
                // State is reset inside the posted block, after the loop, so curDonateNames and
                // hitNum stay intact while messages are built.
                main {
                    curDonateNames.forEach {
                        val data = DiyBean<GiftDonateContent>()
                        data.action = "room.imShowGift"
                        data.data = GiftDonateContent()
                        data.data.fromName= UserManager.getInstance().userInfo.name
                        data.data.fromId= UserManager.getInstance().userInfo.id
                        data.data.toName = it.username
                        // A missing user is fetched and cached in userMap. This only works if the
                        // subclass implements INetObserver; otherwise the cast throws.
                        var to: UserInfo? = RoomMessageManager.getInstance()?.userMap?.get(it.userid)
                        if (to==null){
                            to = checkAndGet(iPost.rxGetUserInfo(it.userid,""),this@BaseAudioRoomActivity as INetObserver)
                            RoomMessageManager.getInstance()?.userMap?.put(it.userid,to)
                        }
                        // The broadcast message carries the recipient as a JSON string, while the
                        // local GiftContent keeps the object itself.
                        data.data.to = JSON.toJSONString(to)
                        data.data.giftName = name
                        data.data.num = hitNum
                        data.data.giftImg = img

                        // The room broadcast is sent first, then the same gift is added to the
                        // local message list.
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
                // All-mic and all-room messages use a localized label as the recipient name and
                // carry no recipient object or gift image.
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

    override fun showGiftAnimator(msg: GiftInfo) {
        // Skips the animation once the activity is closing, so no view is touched during teardown.
        if (isFinishing) return
        val giftAnim = findViewById<RoomGiftView>(R.id.gift_float_item)
        giftAnim.show(msg)
    }


    /**新增礼物动画*/
    fun addGiftAnim(uid: String, url: String, num: Int): Unit {
        // Both a target and an animation URL are required; otherwise the call does nothing.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(url)) return
        val animBean = MicrAnimManager.AnimBean()
        animBean.animType = MicrAnimManager.AnimType.Gift
        animBean.num = num
        animBean.url = url
        // Seat 0 is compared against uid, so seats must hold at least one entry. That user's
        // animation uses the dedicated emoji and count views.
        val masterId = RoomInfoManager.getInstance().roomData.seats[0].user?.id?:""
        if (masterId ==uid){
            micrAnimManager?.addAnim(
                uid,
                findViewById<SVGAImageView>(R.id.iv_emoji),
                findViewById<TextView>(R.id.giftNum),
                animBean
            )
        }else {
            // A uid with no views in the mic list gets no animation.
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
}
