/*
 * Drives a user's entry into and exit from a live audio room. enterRoom opens an Rx stream and
 * keeps its emitter in `event`; each asynchronous stage pushes a step code into that same emitter,
 * and the subscriber dispatches on that code on the main thread. In this class, guest login and a
 * successful knock emit 2, and a successful chat room entry emits 5. Subclasses supply
 * enterAudioRoom, releaseRtc and notifyLeaveRoomResult. Entry failures end in
 * notifyEnterRoomResult with a negative code, success ends in enterSuccess, and every exit path
 * reports through notifyLeaveRoomResult.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import android.util.Log
import android.util.Pair
import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.callback.EnterRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.model.Guest
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.RoomData
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Abstract base shared by the Agora and NIM room managers; getManager returns the singleton of one
 * of them.
 */
abstract class BaseRoomEnterAndExitManager {

    /**
     * Set by the caller. In this class it is only told about success, with code 0 from
     * enterSuccess.
     */
    var enterRoomListener: EnterRoomListener? = null

    /**
     * Created lazily by the first registration, and cleared and set back to null in destroy. A
     * later registration recreates it. Copy-on-write means a listener can be added or removed
     * while another thread iterates over a snapshot.
     */
    protected var leaveRoomListeners: CopyOnWriteArrayList<LeaveRoomListener>? = null

    /**
     * Registering the same listener twice adds it twice, because the list does not check for
     * duplicates.
     */
    fun registerLeaveRoomListener(leaveRoomListener: LeaveRoomListener) {
        if (leaveRoomListeners == null) {
            leaveRoomListeners = CopyOnWriteArrayList()
        }
        leaveRoomListeners?.add(leaveRoomListener)
    }

    /**
     * Removes one occurrence. Nothing happens if no listener was ever registered or destroy has
     * already run.
     */
    fun unregisterLeaveRoomListener(leaveRoomListener: LeaveRoomListener) {
        leaveRoomListeners?.remove(leaveRoomListener)
    }

    protected var isComeAudioRoom = false

    /**
     * Set to true only after the NIM chat room entry succeeds. notifyEnterRoomResult reads it to
     * know whether a failed entry must also exit the chat room.
     */
    protected var isComeChatRoom = false

    /**
     * Emitter of the most recent enterRoom stream. It is null until enterRoom runs and is replaced
     * on each call, so the steps always advance the latest stream.
     */
    protected var event: ObservableEmitter<Int>? = null

    /**
     * Holds the guest account returned by a successful guest login.
     */
    private var guestData: Guest? = null

    abstract fun enterAudioRoom()

    /**
     * Codes passed by this class: 0 for a normal leave or close, 1 for a kick-out event, 2 from
     * killMe, and -1 for a failed leave. The pair carries the balance from closeRoom and/or the
     * error.
     */
    abstract fun notifyLeaveRoomResult(code: Int, data: Pair<Balance?, Throwable?>?)

    /**
     * Negative codes mean failure: -1 general, -2 blocked, -3 room closed. For -3 a CloseRoomEvent
     * with the room id goes on the bus, and for any failure after the NIM chat room was entered,
     * that room is exited so no half-entered session remains. Codes of 0 or above do nothing here.
     */
    open fun notifyEnterRoomResult(code: Int, cause: String) {
        if (code < 0) {
            if(code == -3 && RoomInfoManager.getInstance() != null){
                RxBus2.getInstance().post(CloseRoomEvent(RoomInfoManager.getInstance().chatRoomInfo.roomid))
            }
            if (isComeChatRoom && RoomInfoManager.getInstance() != null) {
                NIMClient.getService(ChatRoomService::class.java).exitChatRoom("" + RoomInfoManager.getInstance().chatRoomInfo.roomid)
            }
        }
    }

    /**
     * The create block runs on the io scheduler and only emits the first step: 2 if logged in, 1
     * to log in as a guest first. Later steps reuse `event`, so the stream never completes and
     * stays registered with RoomInfoManager through add.
     */
    fun enterRoom() {
        RoomInfoManager.getInstance().add(
            Observable.create<Int> { e ->
                event = e
                if (UserManager.getInstance().isLogin) {
                    event?.onNext(2)
                } else {
                    event?.onNext(1)
                }

            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { integer ->
                    when (integer) {
                        // Step codes: 1 guest login, 2 enterAudioRoom, 3 knock, 4 NIM chat room
                        // entry, 5 server entry without recovery. This class itself emits only 1,
                        // 2 and 5.
                        1 -> {
                            guestLogin()
                        }

                        2 -> enterAudioRoom()

                        3 -> {
                            knock()
                        }
                        4 -> {
                            enterChatRoom()
                        }
                        5 -> {
                            enterServerRoom(false)
                        }
                    }
                }
        )
    }

    /**
     * Asks the server whether the user may enter. A true result re-emits 2, which runs
     * enterAudioRoom again; a false result fails with -1.
     */
    private fun knock() {
        getIPost().knock(RoomInfoManager.getInstance().chatRoomInfo.roomid.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(RoomInfoManager.getInstance()) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        event?.onNext(2)
                    } else {
                        notifyEnterRoomResult(-1, R.string.Live_Enterfailed.toText())
                    }
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    // For example, an error whose message is "ROOMID_INVALID" reports -3 with the
                    // room-closed text, which triggers CloseRoomEvent in notifyEnterRoomResult.
                    if ("ROOM_INVALID" == t.message || "ROOMID_INVALID" == t.message) {
                        notifyEnterRoomResult(
                            -3,
                            SampleApplicationLike.getApp().getString(R.string.Live_LivingRoomClosed)
                        )
                    } else {
                        notifyEnterRoomResult(
                            -1,
                            SampleApplicationLike.getApp()
                                .getString(R.string.Live_Enterfailed)
                        )
                    }
                    return true
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * Enters the NIM chat room for the current room id. Only a logged-in user gets an avatar, a
     * nick and a userInfo extension; guests enter with the id alone.
     */
    private fun enterChatRoom() {
        val data = EnterChatRoomData(RoomInfoManager.getInstance().chatRoomInfo.roomid.toString())
        if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
            // The Gson round trip builds a separate copy, so clearing photos does not touch the
            // shared UserInfo held by UserManager.
            val info = Gson().fromJson(
                Gson().toJson(UserManager.getInstance().userInfo),
                UserInfo::class.java
            )
            // With photos cleared, the photo list is left out of the JSON placed in the extension
            // map.
            info.photos = null
            data.avatar = info.photo.small_url
            data.nick = info.name
            val map = HashMap<String, Any>()
            map["userInfo"] = Gson().toJson(info)
            data.extension = map
        }
        NIMClient.getService(ChatRoomService::class.java).enterChatRoom(data)
            .setCallback(object : RequestCallback<Any> {
                // Marks the chat room as entered before emitting 5, so a later server failure
                // still exits it in notifyEnterRoomResult.
                override fun onSuccess(o: Any?) {
                    isComeChatRoom = true
                    event?.onNext(5)
                }

                override fun onFailed(i: Int) {
                    // A 404 failure is treated as a closed room (-3); every other failure code,
                    // and any exception, gives -1.
                    if (i == 404) {
                        notifyEnterRoomResult(
                            -3,
                            SampleApplicationLike.getApp().getString(R.string.Live_LivingRoomClosed)
                        )
                    } else {
                        notifyEnterRoomResult(
                            -1,
                            SampleApplicationLike.getApp()
                                .getString(R.string.Live_Enterfailed)
                        )
                    }
                }

                override fun onException(throwable: Throwable) {
                    notifyEnterRoomResult(
                        -1,
                        SampleApplicationLike.getApp()
                            .getString(R.string.Live_Enterfailed)
                    )
                }
            })
    }

    /**
     * Fetches RoomData using the room id, the recovery flag and the room password from
     * BaseAudioRoomActivity, then hands it to enterSuccess. Recovery is true when re-entering
     * after the NIM connection dropped. The error mapping below decides which failure code the
     * user sees.
     */
    fun enterServerRoom(recovery: Boolean) {
        getIPost().getRoomEnterData(
            RoomInfoManager.getInstance().chatRoomInfo.roomid.toString(),
            recovery,
            BaseAudioRoomActivity.roomPwd
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<RoomData>(RoomInfoManager.getInstance()) {
                override fun onSuccess(result: RoomData) {
                    val roomData = result
                    LogUtil.e("enter_custom_id", roomData.seq.toString() + "")
                    enterSuccess(recovery, roomData)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    // Code 400 is split by message: BLOCKED gives -2 (kicked out), ROOM_INVALID or
                    // ROOMID_INVALID gives -3, PASSWORD_INVALID gives -1 with the encrypted-room
                    // text, and anything else gives -1 with the get-room-info text. Code 666 also
                    // gives the encrypted-room text.
                    when (code) {
                        400 -> {
                            if ("BLOCKED" == t.message) {
                                notifyEnterRoomResult(
                                    -2,
                                    SampleApplicationLike.getApp()
                                        .getString(R.string.Live_BeKickedOut)
                                )
                            } else if ("ROOM_INVALID" == t.message || "ROOMID_INVALID" == t.message) {
                                notifyEnterRoomResult(
                                    -3,
                                    SampleApplicationLike.getApp()
                                        .getString(R.string.Live_LivingRoomClosed)
                                )
                            } else if ("PASSWORD_INVALID" == t.message) {
                                notifyEnterRoomResult(
                                    -1,
                                    "房间已加密"
                                )
                            } else {
                                // Only a failed recovery is sent to CrashReport, with the stack
                                // trace, because it drops the user out of a room they were already
                                // in.
                                if (recovery) {
                                    CrashReport.postCatchedException(
                                        Throwable(
                                            "云信断线导致重新连接，调用服务器接口失败导致中途退出房间。 具体错误：${Log.getStackTraceString(
                                                t
                                            )}"
                                        )
                                    )
                                }
                                notifyEnterRoomResult(
                                    -1,
                                    R.string.Live_GetRoomInfoFailed.toText()
                                )
                            }

                        }
                        666 -> {
                            notifyEnterRoomResult(
                                -1,
                                "房间已加密"
                            )
                        }
                        else -> {
                            // Same recovery reporting as the 400 branch, for every code other than
                            // 400 and 666.
                            if (recovery) {
                                CrashReport.postCatchedException(
                                    Throwable(
                                        "云信断线导致重新连接，调用服务器接口失败导致中途退出房间。具体错误:${Log.getStackTraceString(
                                            t
                                        )}"
                                    )
                                )
                            }
                            notifyEnterRoomResult(
                                -1,
                                R.string.Live_GetRoomInfoFailed.toText()
                            )
                        }
                    }
                    return true
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * Fetches a guest account and logs it into NIM, then emits 2 to continue with enterAudioRoom.
     */
    private fun guestLogin() {
        RoomInfoManager.getInstance().add(
            PostRequest.getPostRequest().guestInfo
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    // A response that is not ok, or a NIM login code other than 200, throws inside
                    // map and turns the chain into the error consumer below.
                    if (!it.ok) {
                        throw Exception("获取账号信息失败")
                    }
                    val loginInfo = LoginInfo(it.result.id, it.result.token)
                    // syncRequest blocks until the login answers, which is why the chain stays on
                    // the io scheduler through map and only switches to the main thread
                    // afterwards.
                    val response = NIMClient.syncRequest(
                        NIMClient.getService(AuthService::class.java).login(loginInfo)
                    )
                    if (response.code != 200) {
                        throw Exception("云信登录失败")
                    } else {
                        it.result
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Guest> {
                    override fun accept(guest: Guest) {
                        // Stored before emitting 2, so the guest account is already set when
                        // enterAudioRoom runs.
                        guestData = guest
                        event?.onNext(2)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        // Only the two exceptions thrown in map carry "失败" and reach
                        // notifyEnterRoomResult with their own message. Any other error is also
                        // sent to CrashReport and reported as a failed entry.
                        if (e.message?.contains("失败") == true) {
                            notifyEnterRoomResult(-1, e.message!!)
                        } else {
                            CrashReport.postCatchedException(e)
                            notifyEnterRoomResult(-1, R.string.Live_Enterfailed.toText())
                        }
                    }
                })
        )
    }

    /**
     * 离开房间
     * @param forceCloseRoom Boolean 房主是否关闭直播间
     */
    fun exitRoom(forceCloseRoom: Boolean = false) {
        // Only the owner with forceCloseRoom closes the room. Everyone else leaves. A user who is
        // not logged in (a guest) reports 0 at once without any server call.
        if (RoomInfoManager.getInstance().userStyle == RoomUserStyle.OWNER && forceCloseRoom) {
            closeRoom(forceCloseRoom)
        } else {
            if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
                leaveRoom()
            } else {
                notifyLeaveRoomResult(0, null)
            }
        }
    }


    /**
     * 被关闭房间
     */
    fun killMe() {
        // Code 2 tells the subclass the room was closed for this user rather than left by choice.
        notifyLeaveRoomResult(2, null)
    }

    /**
     * 关闭房间
     * @param forceCloseRoom Boolean
     */
    fun closeRoom(forceCloseRoom: Boolean) {
        // Link state and owner role are read before the request, so the success callback uses
        // their values from call time even if they change while the request runs.
        val isLink = (MicrListManager.linkState == LinkState.LINKED)
        val isOwner = RoomInfoManager.getInstance().userStyle == RoomUserStyle.OWNER
        getIPost().closeRoom(RoomInfoManager.getInstance()?.chatRoomInfo?.roomid.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Balance>(RoomInfoManager.getInstance()) {
                override fun onSuccess(result: Balance) {
                    val balance: Balance? = result
                    // "have_room_key1" is posted only when the close was not forced and the owner
                    // was linked. exitRoom only calls with true, so this branch matters only for
                    // direct callers passing false.
                    if (!forceCloseRoom) {
                        if (isOwner && isLink) {
                            RxBus2.getInstance().post("have_room_key1")
                        }
                    }
                    // Success and failure both report code 0. Callers tell them apart by the pair:
                    // a balance on success, a throwable on error.
                    notifyLeaveRoomResult(0, Pair(balance, null))
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    notifyLeaveRoomResult(0, Pair(null, t))
                    return true
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * 离开房间
     */
    fun leaveRoom() {
        // Same snapshot of link state and owner role as in closeRoom, taken before the request.
        val isLink = (MicrListManager.linkState == LinkState.LINKED)
        val isOwner = RoomInfoManager.getInstance().userStyle == RoomUserStyle.OWNER
        getIPost().leaveRoom(RoomInfoManager.getInstance()?.chatRoomInfo?.roomid.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(RoomInfoManager.getInstance()) {
                override fun onSuccess(result: Boolean) {
                    if (isOwner && isLink) {
                        RxBus2.getInstance().post("have_room_key1")
                    }
                    notifyLeaveRoomResult(0, null)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    // An error code of -3 is handled like a successful leave (0 with no data). Any
                    // other error reports -1 with the throwable.
                    if (code == -3) {
                        notifyLeaveRoomResult(0, null)
                    } else {
                        notifyLeaveRoomResult(-1, Pair(null, t))
                    }
                    return true
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * Unregisters the kick-out observer first, then releases RTC through the subclass, then drops
     * all leave listeners. The listeners are not called here.
     */
    open fun destroy() {
        register(false)
        releaseRtc()
        if (leaveRoomListeners != null) {
            leaveRoomListeners!!.clear()
        }
        leaveRoomListeners = null
    }

    abstract fun releaseRtc()

    /**
     * A recovery entry skips register because the kick observer is already registered from the
     * first entry. RoomInfoManager receives the room data before the listener hears success, and
     * is marked successful last.
     */
    open fun enterSuccess(recovery: Boolean, roomData: RoomData) {
        if (!recovery) {
            register(true)
        }
        RoomInfoManager.getInstance().enterRoomSuccess(recovery, roomData)
        enterRoomListener?.onEnterRoomResult(0, null)
        RoomInfoManager.getInstance().setEnterRoomSuccess()
    }

    private fun register(register: Boolean) {
        // The room's own user is never registered for kick events, and this same check also skips
        // unregistering in destroy, so both calls stay paired. For example, the owner entering
        // their own room gets no kick observer.
        if (UserManager.getInstance().isMe(RoomInfoManager.getInstance()!!.chatRoomInfo.user?.id)) {
            return
        }
        NIMClient.getService(ChatRoomServiceObserver::class.java).observeKickOutEvent(
            kick,
            register
        )
    }

    /**
     * Any kick-out event from NIM is reported as code 1, whatever its reason. The log text records
     * it as the owner closing the room.
     */
    private val kick = object : Observer<ChatRoomKickOutEvent> {
        override fun onEvent(event: ChatRoomKickOutEvent) {
            LogUtil.e("RoomEnterAndExitManager", "房主关闭房间")
            notifyLeaveRoomResult(1, null)
        }
    }

    companion object{
        /**
        * 根据是否使用声网 获取自己对应的管理类
        * @param useAgora Boolean
        * @return BaseRoomEnterAndExitManager
        */
        @JvmStatic
        fun getManager(useAgora: Boolean):BaseRoomEnterAndExitManager{
            // true returns the Agora manager singleton and false the NIM one; the choice is logged
            // in either case.
            return when (useAgora) {
                true -> {
                    "使用声网SDK进入直播间".e(this)
                    RoomEnterAndExitManagerForAgora.getInstance()
                }
                else -> {
                    "使用云信SDK进入直播间".e(this)
                    RoomEnterAndExitManager.getInstance()
                }
            }
        }

    }

}
