package com.zalrorel.winkchat.view.audio.room

import android.util.Pair
import android.widget.LinearLayout
import android.widget.ViewFlipper
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.DiyBean
import com.zalrorel.winkchat.model.beans.FudaiEventBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftInfo
import com.zalrorel.winkchat.model.beans.GiftLineInfo
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.loop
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
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.FuDaiContent
import com.zalrorel.winkchat.view.audio.room.model.MessageContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import java.util.LinkedList
import kotlinx.coroutines.Job

abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager,
    BackgroundMusicListener, GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback,
    MicrListManager.OnMicrCallBack, EnterRoomListener, LeaveRoomListener, UserStyleChangeListener, MsgSendCallback,
    RoomEventCallback, SwitchRoomModeListener, HostListChangeListener, MuteListChangeListener,
    RoomFollowMsgCallback, kotlin.jvm.functions.Function1<Any?, Any?>, kotlin.jvm.functions.Function2<Any?, Any?, Any?> {

    /**
     * Pending entrance animations as (nickname, SVGA url).
     */
    private var memberInList: MutableList<Pair<String, String>> = mutableListOf()

    // 福袋提示列表
    val fudaiTipList = LinkedList<kotlin.Pair<String, String>>()

    // 福袋提示 刷新
    internal var loopJob: Job? = null

    private var cur_hit_id = ""

    // 通道监听事件
    /**
     * 房间事件
     */
    override fun onEvent(eventCode: Int, attachment: MsgAttachment?, customMsgData: Pair<JSONObject, UserInfo?>?) {
        // Events are ignored until userStyle is set.
        if (userStyle == null) return
        // Unknown event codes are dropped.
        val type = AppRoomEvent.typeOfValue(eventCode) ?: return
        when (type) {
            AppRoomEvent.pkclose -> { //PK关闭
                val gson = Gson()
                val pkInfo = gson.fromJson(customMsgData!!.first.getString("pk"), RoomPk::class.java)
                pkInfo?.let {
                    RxBus2.getInstance().post(it)
                }
                // The PK result is posted before the flag is cleared, and the oval background is
                // hidden.
                isPking = false

                isShowTeamPkOvalBg(false)
            }
            AppRoomEvent.pkvote -> { //PK投票
                val pkVote = RoomPkVote(
                    customMsgData!!.first.getString("player_id") ?: "",
                    customMsgData.first.getIntValue("d"),
                    customMsgData.first.getIntValue("score")
                )
                RxBus2.getInstance().post(pkVote)
            }
            AppRoomEvent.kick -> { //踢人出房间
                val user = customMsgData!!.first.getObject("user", UserInfo::class.java)
                // Only a kick aimed at the current user closes the room for them.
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
            AppRoomEvent.enter -> { //有人进入房间
                setOnlineNum()
                val sentence = customMsgData?.first
                val user = sentence?.getObject("user", UserInfo::class.java)
                val isRecovery = sentence?.getBooleanValue("recovery")
                // Recovery entries refresh the count but show no entrance.
                if (isRecovery!!) return
                val nickName = if (user == null) R.string.Live_Anonymous.toText() else user.name
                val efect = user?.effect
                // Effect ids are converted to Long to look up an entrance SVGA. If no URL is
                // found, the small entrance banner is shown instead.
                if (efect?.isNotEmpty() == true) {
                    val longs = mutableListOf<Long>()
                    efect.forEach {
                        longs.add(it.toLong())
                    }
                    val url = SVGAnimationUtils.getEntranceSVGAnimById(longs)
                    if (!url.isNullOrEmpty()) {
                        // Queued as (name, url) so that several entrances play in turn.
                        memberInList.add(Pair(nickName, url))
                        memberInAnim()
                    } else {
                        showMiniMemberIn(nickName)
                    }
                } else {
                    showMiniMemberIn(nickName)
                }
                // Enter events reach the PK only while a PK is running and the user id is known.
                if (isPking && user != null) {
                    user.id?.let {
                        RxBus2.getInstance().post(RoomPk.RoomPkEnter(it))
                    }
                }
            }
            AppRoomEvent.leave -> { //有人退出房间
                setOnlineNum()
                val dataRoot: JSONObject? = customMsgData?.first
                // Events without user_id or zombie stop here, after the online count has already
                // been refreshed.
                val userId = dataRoot?.getString("user_id") ?: return
                val isZombie = dataRoot.getBoolean("zombie") ?: return
                if (isPking) {
                    RxBus2.getInstance().post(RoomPk.RoomPkLeave(userId))
                }
                // Seat 0 is cleared only when its occupant leaves for real. Zombie leaves keep the
                // seat, and an empty seat 0 compares as "".
                val id = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
                id.let {
                    if (it == userId && !isZombie) {
                        clearSeat0Data()
                    }
                }
            }
            AppRoomEvent.sit -> {
                // seat 0 对于当前对象来说相当于host的位置，需要包装成Host单独渲染
                val data = customMsgData?.first ?: return
                val myNo = data.getIntValue("no")
                // Only seat 0 is handled here, because it is rendered as the host.
                if (myNo != 0) return
                val user = data.getObject("user", UserInfo::class.java)
                val seat = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)
                seat?.run {
                    // The previous occupant is cleared before the new user takes the seat. The
                    // seat is then reset to unmuted and unlocked.
                    if (seat.user != null) {
                        clearSeat0Data()
                    }
                    seat.user = user
                    seat.muted = 0
                    seat.locked = false
                }
                // Runs even when no seat data exists.
                showSeat0Data()
            }
            AppRoomEvent.stand -> { //离开麦位
                val userId = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id
                val clientUserId = customMsgData?.first?.getString("user_id")
                if (userId != null && clientUserId != null) {
                    if (userId == clientUserId) {
                        clearSeat0Data()
                    }
                }
            }
            AppRoomEvent.gift -> { //有人送礼物
                val info = Gson().fromJson<GiftLineInfo>(
                    customMsgData!!.first!!.toJSONString(),
                    object : TypeToken<GiftLineInfo>() {}.type
                )

                val gift: Gift? = Gift.getGiftOfConfig(info.gift_id)
                // Targeted gifts animate once per recipient. Gifts to everyone, or with no
                // recipients, use one animator named after the first recipient.
                if (info.to.nullSize() > 0 && !info.all) {
                    for (user in info.to) {
                        // With a single hit the sent amount is shown; otherwise the hit count is.
                        val num = if (info.hits == 1) info.amount else info.hits
                        gift?.run {
                            addGiftAnim(user.id, this.video?.cover?.small_url ?: "", num)
                        }
                    }
                } else {
                    showGiftAnimator(GiftInfo().apply {
                        from = info.from
                        to = User().apply {
                            name = info.to[0].name
                        }
                        gift_id = info.gift_id
                        hit_id = info.hit_id
                        amount = info.amount
                        hits = info.hits
                    })
                }
                // cur_hit_id holds the hit id of the last centre animation, so repeated events of
                // one combo (same hit_id) play the SVGA once. It plays only for paid gifts (coin >
                // 0) and when "svga_switch" is on, which it is by default.
                if (null != gift && cur_hit_id != info.hit_id) {
                    if (gift.coin > 0 && CacheManager.getBoolean("svga_switch", true)) {
                        cur_hit_id = info.hit_id
                        DialogGiftCenterShow.showSVGA(this@BaseAudioRoomActivity, giftId = gift.id)
                    }
                }

                // The gift message is always queued, whether or not any animation played.
                GiftShowManager.get().addGiftMsg(info)
            }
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
                    // A recipient whose gift is not in the config is skipped entirely: no
                    // animation, no tip, no message.
                    val gift = Config.getConfigValue()?.gifts?.firstOrNull { return@firstOrNull (it?.id == to.gift_id) } ?: return@forEach
                    val forUser = to.id ?: ""
                    gift.run {
                        addGiftAnim(forUser, this.video?.cover?.small_url ?: "", fuDaiEventBean.hits)
                    }
                    if (fudai.coin > 0 && CacheManager.getBoolean("svga_switch", true)) {
                        cur_hit_id = fuDaiEventBean.hit_id ?: ""
                        // Combines both ids into one key: the lucky-bag id sits in the upper bits
                        // and the gift id in the low 16 bits, e.g. fudai 3 and gift 5 give 3 *
                        // 65536 + 5 = 196613. Keys stay distinct only while gift_id is below
                        // 65536.
                        DialogGiftCenterShow.showSVGA(this@BaseAudioRoomActivity, giftId = fudai.id.shl(16) + to.gift_id)
                    }
                    if (CacheManager.getBoolean("svga_switch", true)) {
                        fudaiTipList.add("${fuDaiEventBean.from?.name} 打赏 ${to.name}" to fudai.name)
                        // Only one display loop runs at a time. New tips just join the queue, and
                        // the loop shows one per tick until the queue is empty.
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
                                    // When the queue is empty the tip views are hidden and the job
                                    // is dropped, so the next lucky-bag event starts a new loop.
                                    loopJob?.cancel()
                                    loopJob = null
                                }
                            }
                        }
                    } else {
                        // Turning the switch off discards tips still waiting.
                        fudaiTipList.clear()
                    }
                    // The sender is matched by name, not id. The DIY message is sent once per
                    // recipient, and it is also added to the local list, since the sender does not
                    // see it otherwise.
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
            AppRoomEvent.muteMic -> { //开麦与闭麦
                val no = customMsgData!!.first.getIntValue("no")
                val muted = customMsgData.first.getIntValue("muted")
                // Only the owner's seat (no 0) updates the mic status here.
                if (no == 0) { // 房主开麦与闭麦
                    setOwnerMicStatus(muted)
                }
            }
            AppRoomEvent.showRank -> {
                val isShow = customMsgData!!.first.getBooleanValue("is_show")
                val ranking = customMsgData.first.getIntValue("ranking")
                val llRankLayout = findViewById<LinearLayout>(R.id.llRankLayout)
                llRankLayout.setShow(isShow)
                val viewFlipper = findViewById<ViewFlipper>(R.id.viewFlipper)
                if (isShow) {
                    // The flipping state is checked first, so a repeated event neither restarts
                    // nor stops the flipper twice.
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
     * Gates the PK enter and leave posts. It is cleared when the PK closes.
     */
    protected var isPking = false

}
