/*
 * Keeps the client-side state of an audio room's mic seats and waiting queue in one process-wide
 * object, and keeps the RTC role and microphone in step with whether the logged-in user holds a
 * seat. Room events enter through onEvent as an event type plus a JSON payload. Each branch
 * updates micrList, waitList, linkState or muteStatus and then reports the change through the
 * single registered OnMicrCallBack. micrList holds the seats addressed by the payload's 1-based
 * "no" field, while getAllMicrListData reads the full seat list from RoomInfoManager and treats
 * its first entry as the owner's seat. Events handled while no callback is set still change state
 * but notify nobody, and destory drops the callback together with all seat and queue state.
 */
package com.zalrorel.winkchat.chatRoom

import android.text.TextUtils
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus
import com.zalrorel.winkchat.chatRoom.bean.UserStatusBean
import com.zalrorel.winkchat.chatRoom.inviteUp.InviteUpBusBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Photo
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import io.reactivex.android.schedulers.AndroidSchedulers

object MicrListManager {
    /**
     * Every assignment, even of the same value, runs the setter and calls onLinkStatusChange on
     * the current callback; assignments made while callBack is null notify nobody.
     */
    var linkState = LinkState.NORMAL
        set(value) {
            field = value
            callBack?.onLinkStatusChange(field)
        }

    /**
     * Mirrors the logged-in user's own seat mute code: 0 gives NORMAL, 1 gives SELFMUTE and 2
     * gives BEMUTED, in both the muteMic branch and setMicrListData.
     */
    var muteStatus = MuteStatus.NORMAL
    var callBack: OnMicrCallBack? = null
    /**
     * Replaced wholesale by setMicrListData. Index i holds seat number i + 1 from the events' "no"
     * field, so no = 3 updates micrList[2].
     */
    var micrList: List<MicrListBean> = ArrayList()
    var enterSuccess = false
    /**
     * Holds only the most recent invite; each new bus event overwrites it, and destory leaves it
     * in place.
     */
    var inviteUpBusBean: InviteUpBusBean? = null

    /**
     * Requesting users in arrival order. waitAdd appends without checking for duplicates, and
     * removal takes out only the first match.
     */
    var waitList = arrayListOf<UserInfo>()

    init {
        // Both subscriptions are made once, when the object is first touched, and both deliver on
        // the main thread.
        RxBus2.getInstance().toObservable(InviteUpBusBean::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                // Stamped here, so a room screen opened later shows the invite for its time left.
                it.receiveTime = System.currentTimeMillis()
                inviteUpBusBean = it
            }


        // Each GoodsDressUpUse event refreshes head rings across the full seat list.
        RxBus2.getInstance().toObservable(GoodsDressUpUse::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            upDateUserHeadRing(it)
        }
    }

    /**
     * Walks getAllMicrListData rather than micrList, so the position passed to onHeadRingChange
     * counts the first seat as 0. The matching user gets the new URL, with isClearHeadRing true
     * only when status is 0; every other seated user's URL is set to empty. With no match,
     * position stays -1 and no callback fires; with several matches, the last index wins.
     */
    private fun upDateUserHeadRing(it: GoodsDressUpUse) {
        var position: Int? = -1
        getAllMicrListData()?.forEachIndexed { index, data ->
            if (data.user != null && data.user?.id == it.userId) {
                data.user?.headRingUrl = it.url
                data.isClearHeadRing = it.status == 0
                position = index
            } else {
                data.user?.headRingUrl = ""
                data.isClearHeadRing = false
            }
        }
        if (position!! >= 0) {
            callBack?.onHeadRingChange(position!!, it)
        }
    }

    /**
     * Dispatches one room event. user is read only by the expression branch, and unlisted event
     * types are ignored.
     */
    fun onEvent(event: AppRoomEvent, jsonObject: JSONObject, user: UserInfo?) {

        when (event) {
            AppRoomEvent.stand -> {
                val uid = jsonObject.getString("user_id")
                jsonObject.getString("from_id")
                removeFromMicrList(uid)
            }
            AppRoomEvent.leave -> {
                var uid: String? = null
                uid = jsonObject.getString("user_id")
                // zombie decides, in removeFromMicrListAndWaitting, whether the seat is left alone
                // and only the waiting list is cleaned.
                var zombie = jsonObject.getBoolean("zombie")

                if (TextUtils.isEmpty(uid))
                    return

                removeFromMicrListAndWaitting(uid, zombie)
            }
            AppRoomEvent.sit -> {
                //上麦 逻辑

                val userJson = jsonObject.getJSONObject("user")

                //构造user
                var info = UserInfo()
                // Only the fields below are copied. effect is set only when the array is present
                // and non-empty; otherwise info keeps its default.
                info.id = userJson.getString("id")
                info.name = userJson.getString("name")
                val photo = Photo()
                photo.small_url = userJson.getJSONObject("photo").getString("small_url")
                info.photo = photo
                info.age = userJson.getIntValue("age")
                info.gender = userJson.getIntValue("gender")
                info.vip = userJson.getBooleanValue("vip")
                var jsonArray: JSONArray? = userJson.getJSONArray("effect")
                if (jsonArray != null && jsonArray.size > 0) {
                    var size = jsonArray.size
                    var effects = IntArray(size)
                    for (index in 0..size - 1) {
                        effects[index] = jsonArray.getIntValue(index)
                    }
                    info.effect = effects
                }

                var no = jsonObject.getIntValue("no")
                //判断是不是自己
                if (info.id == UserManager.getInstance().userId) {
                    // For the logged-in user, the RTC role becomes 0 with the mic open, the
                    // reverse of role 1 with a muted mic in removeFromMicrList. The linkState
                    // setter fires onLinkStatusChange before onLinkSuccess.
                    linkState = LinkState.LINKED
                    muteStatus = MuteStatus.NORMAL
                    RtcCapabilitiesManager.setRole(0)
                    RtcCapabilitiesManager.setMicrophoneMute(false)
                    callBack?.onLinkSuccess()
                    callBack?.isSelfMickChange(true)
                }
                // A seated user leaves the waiting list, but only while the waiting list is shown
                // (see removeFromWaitList).
                waitCancel(info.id)

                info.team = queryUserTeam(info.id)

                //麦位魅力
                if (RoomInfoManager.getInstance()?.isOpenedMikeCharm() == true)
                    // Charm takes the raw seat number no, not no - 1, matching removeFromMicrList,
                    // where the first seat of the full list is round 0.
                    RoomInfoManager.getInstance()?.setMikeCharm(no, jsonObject.getIntValue("charm"))

                //修改数据，通知界面
                if (no > 0 && no - 1 < micrList.size) {
                    // Numbers outside 1..micrList.size, including 0, are ignored. A filled seat is
                    // also unlocked and unmuted. Example: no = 1 fills micrList[0] and reports
                    // index 0.
                    micrList[no - 1].user = info
                    micrList[no - 1].locked = false
                    micrList[no - 1].muted = 0
                    callBack?.onUpMicr(no - 1)
                }
            }
            AppRoomEvent.expression -> {
                var data = jsonObject.getJSONObject("data")
                var imageUrl = data.getString("imageUrl")
                var gifUrl = data.getString("gifUrl")
                var type = data.getIntValue("type")
                // Type 106 needs only a user; every other type also needs a non-empty gifUrl, or
                // nothing is animated.
                if (type == 106) {
                    if (user == null) {
                        return
                    }
                } else {
                    if (user == null || TextUtils.isEmpty(gifUrl)) {
                        return
                    }
                }

                callBack?.onMicrAnim(imageUrl, gifUrl, user!!, type)
            }
            AppRoomEvent.lockMic -> {
                var no = jsonObject.getIntValue("no")
                var locked = jsonObject.getBooleanValue("locked")
                // Same 1-based bounds check as sit; locking a seat does not clear its user.
                if (no > 0 && no - 1 < micrList.size) {
                    micrList[no - 1].locked = locked
                    callBack?.onLockUnlockMicr(no - 1)
                }
            }
            AppRoomEvent.muteMic -> {

                var no = jsonObject.getIntValue("no")
                var muted = jsonObject.getIntValue("muted")

                if (no > 0 && no - 1 < micrList.size) {
                    var bean = micrList[no - 1]
                    // Mute changes for locked or empty seats are dropped, so neither the seat nor
                    // the callback sees them.
                    if (bean.locked || bean.user == null) {
                        return
                    }
                    // muted is stored as sent. Any value above 0 closes the local mic on the
                    // user's own seat, and codes other than 0, 1 and 2 leave muteStatus unchanged.
                    bean.muted = muted
                    //如果是自己
                    if (bean.user?.id == UserManager.getInstance().userId) {
                        //修改麦克风状态
                        RtcCapabilitiesManager.setMicrophoneMute(muted > 0)

                        //修改我的禁麦状态
                        when (muted) {
                            0 -> muteStatus = MuteStatus.NORMAL
                            1 -> muteStatus = MuteStatus.SELFMUTE
                            2 -> muteStatus = MuteStatus.BEMUTED
                        }
                    }
                    //通知界面
                    callBack?.onMuteUnmuteMicr(no - 1, muted)
                }
            }

            AppRoomEvent.edited -> {//房间信息改变

                var room = jsonObject.getString("room")

                // An empty room string ends the branch before parsing, so onRoomInfoUpdate only
                // receives a bean parsed by Gson.
                if (isEmpty(room))
                    return

                var bean = Gson().fromJson(room, ChatRoomBean::class.java)
                callBack?.onRoomInfoUpdate(bean)

            }


            AppRoomEvent.bgUpdated -> {//背景更换
                var photo = jsonObject.getJSONObject("photo")

                // onBgChange carries no data; the new URL is only available from RoomInfoManager's
                // chatRoomInfo.
                RoomInfoManager.getInstance().chatRoomInfo.bg.big_url = photo.getString("big_url")
                callBack?.onBgChange()
            }

            else -> {
            }
        }

    }

    /*
    * 查询用户当前所在队伍
    * */
    fun queryUserTeam(uid: String?): Int {


        // Returns the team of the first PK player whose user id matches. An empty id, missing room
        // data, no PK, or no match all give 0.
        if (TextUtils.isEmpty(uid))
            return 0

        val players = RoomInfoManager.getInstance()?.roomData?.pk?.players
        return players?.find { uid == it?.user?.id }?.team ?: 0
    }

    //根据userid，从麦位移除并且从等待列表中移除
    fun removeFromMicrListAndWaitting(uid: String, zombie: Boolean = true) {

        // Short-circuit order matters. When zombie is true, removeFromMicrList is never called and
        // only the waiting list changes. When it is false, the seat is tried first: if the user
        // held one, only onRemoveAnim fires; otherwise the waiting list is cleaned and
        // onWaitChange fires.
        if ((!zombie && !removeFromMicrList(uid)) || zombie) {
            removeFromWaitList(uid)
            //修改界面显示,等待列表改变
            callBack?.onWaitChange()
        } else {
            callBack?.onRemoveAnim(uid)
        }
    }

    //根据userid将用户从麦位中移除，如果有
    fun removeFromMicrList(uid: String): Boolean {

        // Returns true only when a micrList seat was cleared; any exception is printed and
        // reported as false.
        try {
            //判断是不是自己
            if (uid == UserManager.getInstance().userId) {
                // Runs before the seat search, so the logged-in user's role and link state are
                // reset even when no seat in micrList matches.
                RtcCapabilitiesManager.setRole(1)
                RtcCapabilitiesManager.setMicrophoneMute(true)
                linkState = LinkState.NORMAL
                callBack?.isSelfMickChange(false)
            }

            var no = -1

            // return@forEachIndexed only moves on to the next element; the no == -1 check keeps
            // the first match. Example: a uid at index 2 gives no = 2.
            micrList.forEachIndexed { index, bean ->
                if (no == -1 && bean.user?.id == uid) {
                    no = index
                    return@forEachIndexed


                }
            }
            //位魅力
            if (RoomInfoManager.getInstance()?.isOpenedMikeCharm() == true) {

                // The charm round is the seat number, so index 2 becomes round 3. A match on the
                // first seat of the full list becomes round 0 but still returns false below, since
                // it is not in micrList. A uid on no seat returns false here.
                var round = 0

                if (no != -1) {
                    round = no + 1
                } else if (RoomInfoManager.getInstance()?.roomData?.seats?.firstOrNull()?.user?.id == uid) {
                    round = 0
                } else {
                    return false
                }
                RoomInfoManager.getInstance()?.setMikeCharm(round, 0)

            }


            if (no != -1) {
                // The bean is cleared in place. The list handed to onSetMicrListDatas is the same
                // object, so it shows the empty seat.
                micrList[no].user = null
                micrList[no].locked = false
                micrList[no].muted = 0
                //修改界面显示
                callBack?.onDownMicr(no, uid)
                return true
            }

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return false
    }

    //初始化麦位数据
    fun setMicrListData(datas: List<MicrListBean>) {
        // Stored by reference and passed on as is, so later in-place seat edits are visible
        // through the caller's list.
        micrList = datas
        callBack?.onSetMicrListDatas(micrList)

        // Without a login, seats are shown, but link state and the RTC role are left as they are.
        if (UserManager.getInstance().getLoginState() != UserManager.LoginState.LOGINED)
            return

        // The first seat of the room data is taken as the owner's; missing data yields an empty
        // id.
        var ownerId =
            RoomInfoManager.getInstance()?.roomData?.let { it.seats?.get(0)?.user?.id ?: "" } ?: ""

        // For the owner, link and mute state are not derived from this list, so the scan is
        // skipped.
        if (ownerId == UserManager.getInstance().userId) {
            return
        }


        //如果不是房主，判断我进入房间的时候在不在麦上
        var isOnMicr = false
        //遍历麦位，寻找自己
        for (index in 0..datas.size - 1) {
            // Teams are refreshed for each seat up to and including the user's own, where the loop
            // stops. An empty list runs no iteration, and the user ends up unlinked below.
            var bean = datas[index]

            if (bean.user != null) {
                bean.user?.team = queryUserTeam(bean.user?.id)
            }
            if (bean.user != null && UserManager.getInstance().isMe(bean.user?.id)) {

                //找到我自己了
                //已经上麦
                linkState = LinkState.LINKED
                //更新声音信息
                RtcCapabilitiesManager.setRole(0)
                callBack?.onLinkSuccess()
                // The local mic follows the stored seat code, so a user found on a muted seat
                // stays muted.
                RtcCapabilitiesManager.setMicrophoneMute(bean.muted > 0)

                //更改麦克风状态
                when (bean.muted) {
                    0 -> muteStatus = MuteStatus.NORMAL
                    1 -> muteStatus = MuteStatus.SELFMUTE
                    2 -> muteStatus = MuteStatus.BEMUTED
                }
                //通知界面
                callBack?.onMuteUnmuteMicr(index, bean.muted)
                isOnMicr = true
                break
            }
        }
        // Not finding oneself sets role 1 with a muted mic, as removeFromMicrList does.
        if (!isOnMicr) {
            linkState = LinkState.NORMAL
            RtcCapabilitiesManager.setRole(1)
            RtcCapabilitiesManager.setMicrophoneMute(true)
        }
    }

    //初始化等待列表数据
    fun setWaitListData(data: ArrayList<UserInfo>?) {
        // A null argument becomes a fresh empty list, so waitList is never null.
        waitList = data ?: ArrayList()
        callBack?.onSetWaitListDatas(waitList)
    }

    fun queryMicrStatus(uid: String): UserStatusBean {

        // 自己是房主的情况，先看房主的数据
        var seats = getAllMicrListData()
        // The first seat of the full list is checked before micrList, so the owner reports LINKED
        // with that seat's muted code.
        if (seats != null && seats!!.size > 0 && seats!![0]?.user?.id == uid) {
            //构造
            var userStatusBean = UserStatusBean(LinkState.LINKED, seats!![0].muted)
            userStatusBean.info = seats!![0].user
            return userStatusBean
        }

        //自己是房客

        micrList.forEach {
            if (it?.user?.id == uid) {
                var userStatusBean = UserStatusBean(LinkState.LINKED, it.muted)
                userStatusBean.info = it.user
                return userStatusBean
            }
        }

        //停留在起始状态
        return UserStatusBean(LinkState.NORMAL, 0)
    }

    /**
     * Returns the first micrList index holding uid, which is one less than the seat number, or -1.
     */
    fun getIndexInMicrList(uid: String): Int {
        micrList.forEachIndexed { index, bean ->
            if (bean.user?.id == uid)
                return index
        }
        return -1
    }


    fun setMicrCallBack(onMicrCallBack: OnMicrCallBack) {
        callBack = onMicrCallBack
    }

    fun removeMicrCallBack() {
        callBack = null
    }


    fun waitAdd(user: UserInfo) {
        waitList.add(user)

        callBack?.onWaitAdd()
    }

    fun waitCancel(uid: String) {
        removeFromWaitList(uid)
    }

    fun removeFromWaitList(uid: String) {
        // While the waiting list is hidden, removal is skipped, so a user who sits down or leaves
        // stays in waitList.
        if(!BaseAudioRoomActivity.isShowWaitingList){
            return
        }
        //取消等待
        var no = -1
        // Same first-match search as removeFromMicrList. The index reported to onWaitCancelOrExit
        // is the user's position before removal.
        waitList.forEachIndexed { index, bean ->
            if (no == -1 && bean?.id == uid) {
                no = index
                return@forEachIndexed
            }
        }


        if (no != -1) {
            waitList.removeAt(no)
            callBack?.onWaitCancelOrExit(no)
        }
    }

    /**
     * REQUESTING when uid is anywhere in waitList; otherwise NORMAL with mute code 0.
     */
    fun queryWaitStatus(uid: String): UserStatusBean {

        waitList.forEach {
            if (it?.id == uid) {
                return UserStatusBean(LinkState.REQUESTING, 0)
            }
        }
        return UserStatusBean(LinkState.NORMAL, 0)
    }

    fun queryUserStatus(uid: String): UserStatusBean {

        // The waiting list is checked first, so a user found in both lists reports REQUESTING
        // rather than LINKED.
        var userStatusBean = queryWaitStatus(uid)

        if (userStatusBean.state == LinkState.NORMAL) {

            userStatusBean = queryMicrStatus(uid)

        }

        return userStatusBean
    }


    fun MicrAnim(imageUrl: String, gifUrl: String, user: UserInfo, type: Int) {

        callBack?.onMicrAnim(imageUrl, gifUrl, user!!, type)
    }

    fun enterRoomSuccess() {
        enterSuccess = true
    }

    fun destory() {
        // callBack is cleared before linkState is reset, so the setter's onLinkStatusChange
        // reaches nobody. New empty lists replace the old ones, leaving any list held elsewhere
        // unchanged.
        enterSuccess = false
        callBack = null
        muteStatus = MuteStatus.NORMAL
        linkState = LinkState.NORMAL
        micrList = ArrayList()
        waitList = ArrayList()

    }

    fun clearMicrListAndWaitList(isOWner: Boolean = false) {
        // Seats are emptied in place, keeping the list and its size; the waiting list object is
        // cleared rather than replaced.
        micrList.forEach {
            it.locked = false
            it.muted = 0
            it.user = null
        }
        waitList.clear()
        callBack?.clearMicrListAndWaitList()
        // linkState is reset after clearMicrListAndWaitList, so the callback receives
        // onLinkStatusChange second.
        muteStatus = MuteStatus.NORMAL
        linkState = LinkState.NORMAL
        // Owners keep their RTC role and mic; everyone else returns to role 1 with a muted mic.
        if (!isOWner) {
            RtcCapabilitiesManager.setRole(1)
            RtcCapabilitiesManager.setMicrophoneMute(true)
        }


    }


    fun upDateBg() {
        callBack?.onBgChange()

    }

    /**
     * Unlike micrList, this is the room data's full seat list, read fresh on each call, and null
     * when room data or seats are missing.
     */
    fun getAllMicrListData(): List<MicrListBean>? {

        return RoomInfoManager.getInstance()?.roomData?.seats

    }

    /*
  * 更新麦位上用户所在的队伍
  * */
    fun showTeamOvalBg() {

        // Recomputes each seated user's team from the current PK players; empty seats are skipped.
        micrList.forEach {
            if (it != null && it?.user != null) {
                it?.user?.team = queryUserTeam(it?.user?.id)
            }
        }

    }

    /**
     * Index arguments are micrList positions, except in onHeadRingChange, which gets a position in
     * the full seat list.
     */
    interface OnMicrCallBack {
        fun onSetMicrListDatas(datas: List<MicrListBean>)

        fun onUpMicr(index: Int)

        fun onDownMicr(index: Int, uid: String)

        fun onLockUnlockMicr(index: Int)

        fun onMuteUnmuteMicr(index: Int, muted: Int)

        fun onMicrAnim(imageUrl: String, gifUrl: String, user: UserInfo, type: Int)

        fun onSetWaitListDatas(data: List<UserInfo>)

        fun onWaitAdd()

        fun onWaitCancelOrExit(index: Int)

        fun onWaitChange()

        fun onLinkStatusChange(linkState: LinkState)

        fun onLinkSuccess()


        fun onRoomInfoUpdate(chatRoomBean: ChatRoomBean)


        fun onBgChange()


        fun onHeadRingChange(index: Int, state: GoodsDressUpUse)

        /*
        * 清空麦位，和等待列表
        * */
        fun clearMicrListAndWaitList()

        /*
        * 自己是否在麦上
        * */
        fun isSelfMickChange(isOnMicr: Boolean)

        /*
        * 移除麦位上的动画
        * */
        fun onRemoveAnim(uid: String)

    }


}
