/*
 * Runs a one-to-one chat screen on top of the NIM SDK: it loads the other user's profile and
 * online state, pages stored history into the list, and sends, resends, revokes, deletes and
 * translates messages. Two parallel lists carry the data: messageList holds raw IMMessage objects
 * and msgList holds the Msg rows the adapter draws, linked by uuid, and updateMessageList is the
 * main path that turns SDK messages into rows, skipping duplicates and tracking msgStartTime and
 * msgEndTime as paging anchors. initView must run first, because it parses the arguments, builds
 * the adapter and registers the status and revoke observers that onDestroyView unregisters. The
 * emoji and "other" panels open and close by animating their height between 0 and dp216, and their
 * open state is read back from that measured height.
 */
package com.zalrorel.winkchat.view.msg

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.emoji.PreviewEmojiActivity
import com.zalrorel.winkchat.event.OnlineStateCode
import com.zalrorel.winkchat.event.OnlineStateEventConfig
import com.zalrorel.winkchat.event.SoftKeyBoardListener
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.listener.RepostCallbackListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ShowPhoto
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.ChatTip
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.DonatedCallback
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftDonateResult
import com.zalrorel.winkchat.model.beans.GiveVipMsg
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.UserStatus
import com.zalrorel.winkchat.model.extension.AlertAttachment
import com.zalrorel.winkchat.model.extension.CPBreakUpAttachment
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.model.extension.EmojiAttachment
import com.zalrorel.winkchat.model.extension.FollowAttachment
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.model.extension.GiveVipAttachment
import com.zalrorel.winkchat.model.extension.MutualLikedAttachment
import com.zalrorel.winkchat.model.extension.RedpacketAttachment
import com.zalrorel.winkchat.model.extension.RoomInviteAttachment
import com.zalrorel.winkchat.model.extension.SystemDiscountMsgAttachment
import com.zalrorel.winkchat.model.extension.SystemLikedAttachment
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.get
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.IPostRequest
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.module.gift.IActiveListener
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.JumpTargetUtils
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.SelectPhotoUtil
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.addOnKeyBoardShowListener
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.selectPhotoByPermissionsCameraAndSd
import com.zalrorel.winkchat.utils.startInt
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.alert.HomeRedPackageDialog
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.zalrorel.winkchat.view.user.MyProfitActivity
import com.zalrorel.winkchat.view.user.ReceiveVipActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.event.model.NimOnlineStateEvent
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.tencent.bugly.crashreport.CrashReport

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Besides drawing the chat, the fragment serves as the list's pull listener, where down() loads
 * older history, and as the adapter's long-press handler, which shows the copy, delete, revoke and
 * translate popup.
 */
class P2PChatFragment : NewBaseFragment(), OnUpAndDownListener, OnLongClickListener {

    /**
     * Set from the "IS_CS" argument or from a true "cs" profile extension. No code here sets it
     * back to false, so once set it keeps getIsService true and the profile button hidden.
     */
    internal var IS_CS = false // 判断是否为CS ---- 在线客服
    private var IS_VIP = false
    /**
     * Parsed from the "viplvl" extension through its string form, so 3 and "3" both give 3; a
     * missing or non-numeric value gives 0.
     */
    private var VIP_LVL = 0
    /**
     * Filled from the "is_online" argument, from the userState reply, or from online-state events;
     * stays false if none of them arrives.
     */
    private var IS_ONLINES = false //是否在线
    private var IS_OFFICIAL = false //官方账号

    /**
     * Holds the oldest message time seen so far, where 0 means none yet. down() builds its anchor
     * from this value to fetch the page before it.
     */
    var msgStartTime: Long = 0			// 本地消息的起始时间
    /**
     * Holds the newest message time seen so far. onResume queries from msgEndTime + 1 so that the
     * newest known message is not fetched again.
     */
    var msgEndTime: Long = 0			// 本地消息的结束时间
    /**
     * Serves as the page size for every history query; a page shorter than this disables
     * pull-to-refresh because no older history remains.
     */
    val queryNum = 20				// 加载更多时一次聊天条目
    /**
     * Set in onPause and after a local delete. The next onResume then fetches messages newer than
     * msgEndTime and clears the flag.
     */
    var isReTurn = false
    var isFriend = false
    private var userInfo: NimUserInfo? = null
    private var roomId: Int = 0
    private var fromAudioPage: Boolean = false
    internal var getChatUserInfoing = false
    /**
     * Holds the list height fixed once after the first layout; the 0 check in addViewListener
     * makes that fixing happen just once.
     */
    internal var vHeight = 0

    private var popupWindow: PopupWindow? = null

    /**
     * Gives the open height used by the emoji and "other" panel animations, as an Int of 216.dp().
     */
    val dp216 = 216.dp().toInt()
    val dp26 = 26.dp().toInt()

    /**
     * Fills the session fields in three passes: from the fragment arguments, from the SDK's
     * locally cached profile, and then from an asynchronous server fetch. Later passes can
     * overwrite sessionName and raise IS_CS, IS_VIP and IS_OFFICIAL, but no pass lowers them.
     */
    private fun parseIntent() {
        val arguments = arguments
        if (arguments != null) {
            val argSessionId = arguments.getString("sessionId")
            // Without a sessionId the host activity is sent back; the rest of the method still
            // runs with sessionId as it was.
            if (argSessionId != null) {
                sessionId = argSessionId
            } else {
                activity?.onBackPressed()
            }
            roomId = arguments.getInt("roomId", 0)
            sessionName = arguments.getString("sessionName") ?: ""
            IS_CS = arguments.getBoolean("IS_CS", false)
            if (arguments.containsKey("is_online")) {
                // The argument is a string, so only the exact text "true" counts as online and any
                // other value counts as offline.
                IS_ONLINES = "true" == arguments.getString("is_online")
            } else {
                // 如果不存在则从接口获取
                val userIds: MutableList<String> = mutableListOf()
                userIds.add(sessionId)
                iPost.userState(userIds.toJson())
                        .enqueue(object : Callback<BaseBean<List<UserStatus>>> {
                            override fun onResponse(call: Call<BaseBean<List<UserStatus>>>, response: Response<BaseBean<List<UserStatus>>>) {
                                // A missing body or a network failure leaves IS_ONLINES at its
                                // current value, because onFailure does nothing.
                                val bean = response.body() ?: return
                                if (bean.result != null && bean.result.isNotEmpty()) {
                                    for (i in 0 until bean.result.size) {
                                        if (bean.result[i].user_id == sessionId) {
                                            IS_ONLINES = bean.result[i].isOnline
                                            refreshViewUserInfo()
                                            break
                                        }
                                    }
                                }
                            }

                            override fun onFailure(call: Call<BaseBean<List<UserStatus>>>, t: Throwable) {

                            }
                        })
            }
        }

        // Reads the SDK's local user cache, which returns null for a user not yet cached, so the
        // block below may be skipped.
        userInfo = NIMClient.getService(UserService::class.java).getUserInfo(sessionId)
        if (userInfo != null) {
            sessionName = userInfo?.name ?: ""
            val extensionMap = userInfo?.extensionMap
            if (extensionMap != null) {
                if (extensionMap.containsKey("cs")) {
                    // Each flag value is cast to Boolean, so the extension must store a real
                    // boolean here; a flag only ever turns on.
                    if (extensionMap["cs"] as Boolean) {
                        IS_CS = true
                    }
                }
                if (extensionMap.containsKey("vip")) {
                    if (extensionMap["vip"] as Boolean) {
                        IS_VIP = true
                    }
                }
                if (extensionMap.containsKey("viplvl")) {
                    VIP_LVL = extensionMap["viplvl"]?.toString()?.toIntOrNull() ?: 0
                }
                if (extensionMap.containsKey("is_official")) {
                    if (extensionMap["is_official"] as Boolean) {
                        IS_OFFICIAL = true
                    }
                }
            }
            refreshViewUserInfo()
        }
        // When the cached avatar counts as empty, the profile is fetched from the app server. This
        // only fills sessionName when it is still blank and does not assign userInfo, so
        // refreshViewUserInfo redraws only if userInfo was already set.
        if (userInfo?.avatar.isEmpty()) {
            // 本地没有头像时从接口获取资料
            iPost.rxGetUserInfo(sessionId, null).get(this) { info ->
                if (!isAlive) {
                    return@get
                }
                if (sessionName.isEmpty()) {
                    sessionName = info.name ?: ""
                }
                refreshViewUserInfo()
            }
        }
        val list = mutableListOf<String>()
        list.add(sessionId)
        // Asks the SDK server for a fresh profile. On success it replaces userInfo with the first
        // entry, repeats the same flag parsing, redraws the header, and calls showOrHideView
        // because IS_CS may have just turned on.
        NIMClient.getService(UserService::class.java).fetchUserInfo(list).setCallback(object : RequestCallback<List<NimUserInfo>> {
            override fun onSuccess(params: List<NimUserInfo>?) {
                if (!isAlive) {
                    return
                }
                if (params != null && params.size > 0) {
                    userInfo = params[0]
                    sessionName = userInfo?.name ?: ""
                    val extensionMap = userInfo?.extensionMap
                    if (extensionMap != null) {
                        if (extensionMap.containsKey("cs")) {
                            if (extensionMap["cs"] as Boolean) {
                                IS_CS = true
                            }
                        }
                        if (extensionMap.containsKey("vip")) {
                            if (extensionMap["vip"] as Boolean) {
                                IS_VIP = true
                            }
                        }
                        if (extensionMap.containsKey("viplvl")) {
                            VIP_LVL = extensionMap["viplvl"]?.toString()?.toIntOrNull() ?: 0
                        }
                        if (extensionMap.containsKey("is_official")) {
                            if (extensionMap["is_official"] as Boolean) {
                                IS_OFFICIAL = true
                            }
                        }
                    }
                    refreshViewUserInfo()
                    showOrHideView()
                }

            }

            // A failed profile fetch is only logged, and the cached values stay in use.
            override fun onFailed(code: Int) {
                Log.d("SessionActivity", "onFailed: $code")
            }

            override fun onException(exception: Throwable) {

            }
        })

    }

    /**
     * Holds the other user's account id, used as the NIM session id, in every query and send; it
     * is "" until parseIntent sets it.
     */
    internal var sessionId: String = "" // 对方的accid
    private var sessionName = ""
    val sessionType: SessionTypeEnum = SessionTypeEnum.P2P  // 聊天类型，单聊
    internal lateinit var adapter: P2PMessageAdaper

    /**
     * msgList holds the rows the adapter draws. Besides one row per shown message, it can hold
     * extra rows with uuid "" and no IMMessage, namely the block tip and the gift tip, so uuid
     * searches never match those rows.
     */
    private val msgList: MutableList<Msg> = ArrayList()
    /**
     * messageList holds the raw messages, including ones that produce no row such as non-avchat
     * custom text. The resend and translate handlers find the raw message here by a row's uuid.
     */
    private var messageList: MutableList<IMMessage> = ArrayList()

    /**
     * Holds the adapter position of the last long-pressed row; every popup action reads it when
     * clicked, not when the popup opened. It is -1 before any long press.
     */
    private var curSelectIndex: Int = -1  // 当前选中消息

    /**
     * Handles revokes of this chat only, judged by revokeAccount. The matching row is turned into
     * a tip in place rather than removed, so positions stay the same; the adapter is refreshed
     * even when no row matched.
     */
    internal var revokeMessageObserver: Observer<RevokeMsgNotification> = Observer { notification ->
        if (notification == null) {
            return@Observer
        }
        if (notification.revokeAccount != sessionId) {
            return@Observer
        }
        val message = notification.message
        if (message != null) {
            for (i in 0 until msgList.size) {
                if (msgList[i].uuid == message.uuid) {
                    revokeMsgListOfIndex(i, msgList[i].type == MsgDirectionEnum.Out)
                    break
                }
            }
        }
        adapter.notifyDataSetChanged()
    }


    override fun getLayoutId(): Int {
        return R.layout.nim_message_activity
    }

    /**
     * Sets up the screen in a fixed order: clear the unread count, read from_audio_page,
     * parseIntent, build the adapter, wire listeners, register observers, and finally query the
     * first page. The adapter must exist before any message reaches updateMessageList.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)
        //info 全局会话重置
        NIMClient.getService(MsgService::class.java).clearUnreadCount(sessionId, SessionTypeEnum.P2P)
        YxUtil.getInstance().refreshMsgNum()
        fromAudioPage = arguments?.getBoolean("from_audio_page", false) ?: false
        if (fromAudioPage) {
            // 拦截点击，避免穿透到下层页面
            rootView.setOnClickListener {}
            findViewById<FrameLayout>(R.id.title_fl)
                    .setBackgroundResource(R.drawable.audio_msg_fragment_bg)
        }
        parseIntent()

        findViewById<P2PRecyclerView>(R.id.msgRecyclerView).setOnUpAndDownListener(this)

        adapter = P2PMessageAdaper(context!!, msgList,
                object : OnBindingItemClickListener {
                    override fun onClicked(view: View?, data: Any?) {
                        if (data != null) {
                            addAdapterListion(view!!, data as Msg)
                        }
                    }
                }, this)
        findViewById<P2PRecyclerView>(R.id.msgRecyclerView).setAdapter(adapter)

        findViewById<ImageView>(R.id.right_content).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.right_content).setImageDrawable(resources.getDrawable(R.mipmap.icon_more3))
        val params = findViewById<ImageView>(R.id.right_content).layoutParams as RelativeLayout.LayoutParams
        params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        findViewById<ImageView>(R.id.right_content).layoutParams = params
        findViewById<TextView>(R.id.title).textSize = 15f

        // A positive roomId shows an entry to the other user's voice room. Tapping it requests
        // microphone permission, logs an event, bumps BaseAudioRoomActivity.msgID and enters the
        // room.
        if (roomId > 0) {
            rootView.findViewById<LinearLayout>(R.id.llAudioRoom).setShow(true)
            rootView.findViewById<ImageView>(R.id.ivGif).loadUrlNew(R.drawable.yinbo, false)
            rootView.findViewById<LinearLayout>(R.id.llAudioRoom).clickSuspend {
                val activity = rootView.baseActivity
                PermissionsUtil.aRequestPermission(activity, arrayOf(Manifest.permission.RECORD_AUDIO))
                actionEvent2(activity, "info_voice_room")
                ++BaseAudioRoomActivity.msgID
                RoomUtils.enterRoom(activity, roomId)
            }
        }
        addViewListener()

        //根据消息状态观察者注册
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus(statusObserver, true)
        NIMClient.getService(MsgServiceObserve::class.java).observeRevokeMessage(revokeMessageObserver, true)

        // Clearing both lists first keeps a re-created view from showing the previous rows twice.
        this.msgList.clear()
        messageList.clear()
        // An empty message stamped with the current time is the anchor: QUERY_OLD returns up to
        // queryNum messages before now, and asc true returns them oldest first, so appending each
        // one keeps time order.
        val anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, System.currentTimeMillis()) // 锚点

        NIMClient.getService(MsgService::class.java)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, queryNum, true)
                .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                    override fun onResult(code: Int, list: List<IMMessage>?, exception: Throwable?) {
                        if (!isAlive) {
                            return
                        }
                        // nullSize covers a null list. Any page shorter than 20, including an
                        // empty one, turns off pull-to-refresh because there is nothing older to
                        // load.
                        if (list.nullSize() != queryNum) {
                            findViewById<P2PRecyclerView>(R.id.msgRecyclerView).refreshLayout.isEnabled = false
                        }
                        if (list != null && list.isNotEmpty()) {
                            updateMessageList(list)
                        }
                    }
                })

    }

    /**
     * Called by the host with online-state events. The state is parsed from the client-1 config
     * and, if that yields nothing, the client-2 config; only online-state events published by this
     * session's account change IS_ONLINES.
     */
    fun onlineEventChanged(events: List<Event>) {
        if (!isAlive) {
            return
        }
        if (events.isNotEmpty()) {
            for (i in 0 until events.size) {
                val event: Event = events[i]
                var onlineState = OnlineStateEventConfig.parseConfig(event.getConfigByClient(1), 1)
                if (onlineState == null) {
                    onlineState = OnlineStateEventConfig.parseConfig(event.getConfigByClient(2), 2)
                }
                if (NimOnlineStateEvent.isOnlineStateEvent(event)) {
                    val publisherAccount: String? = event.publisherAccount
                    if (onlineState != null && publisherAccount == sessionId) {
                        IS_ONLINES = onlineState.onlineState == OnlineStateCode.Online
                        refreshViewUserInfo()
                    }
                }

            }
        }
    }

    /**
     * 接收消息
     *
     * @param messages
     */
    fun incomingMessage(messages: List<IMMessage>) {
        if (!isAlive) {
            return
        }
        updateMessageList(messages)
        YxUtil.getInstance().refreshMsgNum()
    }

    /**
     * item里事件监听添加接口
     */
    private fun addAdapterListion(view: View, data: Msg) {
        when (view.id) {
            R.id.alert_msg_content -> {
                if (data.customData is CPInviteAttachment) {
                    dealCpClick(data)
                } else if (data.customData is CPBreakUpAttachment) {
                    // Break-up requests you sent yourself take no action; an "already" key in the
                    // local extension means this device has answered the request before.
                    if (data.type == MsgDirectionEnum.Out) {
                        return
                    }
                    val localExtension = data.imMsg.localExtension
                    if (localExtension != null && localExtension.containsKey("already")) {
                        showCustomToast(getString(R.string.Chat_AlreadyDisposeThisMessage))
                        return
                    }
                    val cpBreakUp = (data.customData as CPBreakUpAttachment).data ?: return
                    val alreadyKey = "already"
                    // 回复解除关系请求，并标记该消息已处理
                    val replyBreakUp = { agree: Boolean ->
                        CPManger(this, data).replyCpBreakUp(agree, cpBreakUp, data)
                        YxUtil.getInstance().addMsgLocalExtension(data.imMsg, alreadyKey, agree.toString())
                    }
                    val title = getString(R.string.CP_RelieveRelationship)
                    val content = getString(R.string.CP_OppositeSideApplyReleaseRelationshipTip)
                    // The dialog cannot be cancelled, so the user must pick one button. The right
                    // button agrees, the left one disagrees.
                    val dialog = RoomConfirmDialog(context!!, title, content
                            , getString(R.string.CP_Disagree)
                            , getString(R.string.CP_Agree), true).apply {
                        setCancelable(false)
                        setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                        setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                        setButtonHeight(40)
                        setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                            override fun onLeftButtonClick() {
                                replyBreakUp(false)
                            }

                            override fun onRightButtonClick() {
                                replyBreakUp(true)
                            }
                        })
                    }
                    dialog.show()
                }
            }
            // The gift-tip button opens the earnings screen.
            R.id.gift_tip_btn -> {
                val context: Context = activity!!
                val intent = Intent(context, MyProfitActivity::class.java)
                context.startActivity(intent)
            }
            // Resends a failed message after a confirmation. The raw message is found by uuid, its
            // "isFail" flag is removed, and the row is shown as sending. If the removed extension
            // carried "isBlack", the row goes straight back to fail and nothing is sent; otherwise
            // it is sent again with isReSend true.
            R.id.text_msg_send_fail, R.id.img_msg_send_fail -> {

                //重新发送信息
                dialog = DialogUtil.createIosDialog(activity!!, getString(R.string.EditProfile_AvatarErrorTitle)
                        , getString(R.string.MessageItem_ResendMessage)
                        , getString(R.string.Common_Cancel)
                        , View.OnClickListener {
                    dialog?.dismiss()
                }, getString(R.string.Common_Sure)
                        , View.OnClickListener {

                    dialog?.dismiss()

                    // Any throwable from the resend steps is reported to CrashReport and
                    // swallowed, so the dialog closes without crashing the screen.
                    try {
                        for (i in 0 until messageList.size) {
                            val message = messageList[i]
                            if (message.uuid == data.uuid) {

                                val localExtension: Map<String, Any>? = YxUtil.getInstance().removeMsgLocalExtension(message, "isFail")

                                // 界面上也要更新发送状态
                                for (j in 0 until msgList.size) {
                                    if (msgList[j].uuid == message.uuid) {
                                        msgList[j].setMsgStatus(MsgStatusEnum.sending)
                                        break
                                    }
                                }
                                if (null != localExtension && localExtension.containsKey("isBlack")) {
                                    for (j in 0 until msgList.size) {
                                        if (msgList[j].uuid == message.uuid) {
                                            msgList[j].setMsgStatus(MsgStatusEnum.fail)
                                            break
                                        }
                                    }
                                    adapter.notifyDataSetChanged()
                                } else {
                                    adapter.notifyDataSetChanged()
                                    startSendMessage(message, true)
                                }
                                break
                            }
                        }
                    } catch (e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }
                }, true, true, R.color.main_color, R.color.main_color)
                dialog?.show()

            }
            // Opens the emoji preview with the image URL and, for custom emoji rows, the emoji id;
            // a plain image row passes a null id.
            R.id.ivDiyEmoji -> {
                val context: Context = activity!!
                val intent = Intent(context, PreviewEmojiActivity::class.java)
                intent.putExtra("url", data.localImage)
                intent.putExtra("id", (data.customData as? EmojiAttachment)?.id)
                context.startActivity(intent)
            }
            R.id.right_donte_gift_img, R.id.left_donte_gift_img -> {
                val giftAttachment = data.customData as GiftPresenterAttachment
                val giftId = giftAttachment.giftID
                // Only one gift animation plays at a time; a tap while one plays is ignored.
                if (!DialogGiftCenterShow.isPlaying) {
                    DialogGiftCenterShow.showSVGA(activity!!, giftId)
                }

            }
            R.id.right_image, R.id.left_image -> {
                openBrowseImg(data.uuid)
            }
            // Call-record rows start a new video call once the block check passes; liked-notice
            // rows open the other user's profile, but only when the attachment names a user.
            R.id.left_text_layout, R.id.right_text_layout -> {
                if (data.itemType.value == P2PItemType.leftavchat.value || data.itemType.value == P2PItemType.rightavchat.value) {
                    YxUtil.getInstance().checkIsBlackOfDialog(activity!!, sessionId, getString(R.string.Black_SendVideoTitle), getString(R.string.IM_RemoveBlockAndVideoCall)) {
                        IntentManager.startVideoChat(activity!! as BaseActivity, sessionId, sessionName)
                    }
                } else if (data.itemType.value == P2PItemType.likedinform.value) {
                    // 跳转个人信息
                    if ((data.customData as SystemLikedAttachment).user != null) {
                        val intent = UserInfoActivity.Builder()
                                .setFromChat()
                                .setAccount(sessionId)
                                .build(activity!!)
                        activity!!.startActivity(intent)
                        activity!!.overridePendingTransition(R.anim.activity_of_left, R.anim.activity_0__100)
                    }
                }
            }
            R.id.msg_content -> {
                // The attachment data is asserted non-null; sender is true for a gift you sent, so
                // the next screen can tell giver from receiver.
                val giveData: GiveVipMsg = (data.customData as GiveVipAttachment).data!!
                giveData.userId = sessionId
                giveData.sender = data.type == MsgDirectionEnum.Out
                val context: Context = activity!!
                val intent = Intent(context, ReceiveVipActivity::class.java)
                intent.putExtra(ReceiveVipActivity.GIVE_DATA, giveData as Parcelable)
                context.startActivity(intent)
            }
            // Fetches the red packet by pick_id, tags the reply with that id and this fragment,
            // shows the dialog and keeps it in homeRedPackageDialog; an empty reply or a failure
            // shows nothing.
            R.id.redpacket_layout -> {
                // OPEN RED PACKET
                val attachment: RedpacketAttachment = data.customData as RedpacketAttachment
                val pickId: Long = attachment.pick_id
                val postRequest: IPostRequest = PostRequest.getPostRequest()
                postRequest.getRedpacket(pickId).enqueue(object : Callback<BaseBean<RedPackageInfo>> {
                    override fun onResponse(call: Call<BaseBean<RedPackageInfo>>, response: Response<BaseBean<RedPackageInfo>>) {
                        val baseBean: BaseBean<RedPackageInfo> = response.body() ?: return
                        val packageInfo: RedPackageInfo = baseBean.result ?: return
                        packageInfo.setId(pickId)
                        packageInfo.setChatFragment(this@P2PChatFragment)

                        val showDialog = HomeRedPackageDialog(activity!!, packageInfo)
                        showDialog.show()

                        homeRedPackageDialog = showDialog
                    }

                    override fun onFailure(call: Call<BaseBean<RedPackageInfo>>, t: Throwable) {
                    }

                })
            }
            R.id.room_invite -> {
                val chatRoom = (data.customData as RoomInviteAttachment).data ?: return
                // Inside the voice-room activity the room is fetched first and entered by the id
                // the server returns; elsewhere the invite's roomid is entered directly.
                if (activity is AudioRoomActivity) {
                    iPost.getRoom(chatRoom.roomid).get(this) { room ->
                        RoomUtils.enterRoom(activity as BaseActivity, room.roomid)
                    }
                } else {
                    RoomUtils.enterRoom(activity as BaseActivity, chatRoom.roomid)
                }
            }
            R.id.system_tip_layout -> {
                // "target" is put into the local extension by handlerErrorCode on the tip it
                // saves. Tips without it do nothing, and the value must be a String for the cast
                // below.
                val target = data.imMsg?.localExtension?.get("target") ?: return
                val baseActivity = activity as BaseActivity
                val targetName = target as String
                var obj: JSONObject? = null
                // "ChargeVip" sends mId 35 and "Charge" or "ChargeCoin" send mId 36 along with the
                // jump; any other target jumps with a null object.
                if (target == "ChargeVip") {
                    obj = JSONObject()
                    obj["mId"] = 35
                } else if (target == "Charge" || target == "ChargeCoin") {
                    obj = JSONObject()
                    obj["mId"] = 36
                }
                JumpTargetUtils.jump(baseActivity, targetName, obj)
            }
        }
    }

    /**
     * Looks up the current state of the invite by sender id and proposal id, and CPManger decides
     * what to show from that state; an invite without data does nothing.
     */
    private fun dealCpClick(data: Msg) {
        val attachment = data.customData as CPInviteAttachment
        val cpInvite = attachment.data
        if (cpInvite != null) {
            // 查询邀请当前的处理状态
            PostRequest.getPostRequest().getCpMsgState(cpInvite.from_id, cpInvite.proposal_id)
                    .get(this) { multiPro ->
                        CPManger(this@P2PChatFragment, data).dealCpInvite(cpInvite, multiPro)
                    }
        }
    }

    /**
     * Wires every input control once per view: the text field, the send paths, keyboard and touch
     * handling, the emoji and "other" panels, and the one-time fixing of the list height.
     */
    private fun addViewListener() {
        // Holds the previous text length between callbacks, so the send button refreshes only when
        // the field crosses between empty and non-empty: "" to "a" refreshes, "a" to "ab" does
        // not.
        var inputLength = 0
        val contentWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 输入框在空与非空之间切换时刷新发送按钮状态
                if ((inputLength == 0) != (s.length == 0)) {
                    YxUtil.getInstance().refreshInputStatus(findViewById<EditText>(R.id.chat_input), findViewById<TextView>(R.id.sendBtn))
                }
                inputLength = s.length
            }

            override fun afterTextChanged(s: Editable) {

            }

        }
        findViewById<EditText>(R.id.chat_input).addTextChangedListener(contentWatcher)

        // 发送消息
        findViewById<EditText>(R.id.chat_input).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                    v: TextView?, actionId: Int, event: KeyEvent?
            ): Boolean {
                // Two inputs count as send: an IME send action that comes without a key event, or
                // a hardware Enter key-down that comes with an unspecified action. Anything else
                // returns false so the field handles it normally.
                if (event == null) {
                    if (actionId != EditorInfo.IME_ACTION_SEND) {
                        return false
                    }
                } else if (!(actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                                && event.action == KeyEvent.ACTION_DOWN
                                && event.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    return false
                }

                // Only the exact empty string is refused, so text made of spaces is sent as is.
                if (findViewById<EditText>(R.id.chat_input).text.toString() == "") {
                    showCustomToast(getString(R.string.Chat_MessageNoEmpty), Toast.LENGTH_SHORT)
                } else {
                    doSendText(findViewById<EditText>(R.id.chat_input).text.toString())
                }

                return true
            }
        })
        // Assigns the lateinit listener that onDestroyView destroys. On keyboard show, the list
        // jumps to its last row so the newest message stays visible above the keyboard.
        keyBoardListener = SoftKeyBoardListener(activity!!, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                if (!isAlive) {
                    return
                }
                findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollToPosition(adapter.itemCount - 1)
                findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.requestLayout()
            }

            override fun keyBoardHide(height: Int) {

            }

        })

        // 发送
        findViewById<TextView>(R.id.sendBtn).click {
            if (findViewById<EditText>(R.id.chat_input).text.toString() == "") {
                showCustomToast(getString(R.string.Chat_MessageNoEmpty), Toast.LENGTH_SHORT)
            } else {
                doSendText(findViewById<EditText>(R.id.chat_input).text.toString())
            }
        }
        findViewById<ImageView>(R.id.navi_back).click {
            activity?.onBackPressed()
        }
        findViewById<View>(R.id.title).click {
        }

        // Any touch on the list hides the keyboard and closes whichever panel has a height above
        // 0. Returning false lets the list still scroll and handle the touch.
        findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {

                    KeyBoardUtil.HideKeyboard(findViewById<EditText>(R.id.chat_input))
                    val flEmoji = findViewById<FrameLayout>(R.id.flEmoji)
                    if (flEmoji.height > 0) {
                        findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
                        closeEmoji()
                    }
                    val rvOther = findViewById<RecyclerView>(R.id.rvOther)
                    if (rvOther.height > 0) {
                        closeOther()
                    }
                }
            }
            return@setOnTouchListener false
        }

        // The header button opens the other user's profile; showOrHideView hides it for service
        // and special sessions.
        findViewById<ImageView>(R.id.right_content).click {
            val intent = UserInfoActivity.Builder()
                    .setFromChat()
                    .setAccount(sessionId)
                    .build(activity!!)
            activity!!.startActivity(intent)
        }

        (activity as? BaseActivity)?.let { baseActivity ->
            findViewById<FrameLayout>(R.id.flEmoji).addView(EmojiSelectDialog.createEmojiView(baseActivity, findViewById<EditText>(R.id.chat_input), {
                doSendImage(it.url, it.emid)
            }, {
                findViewById<TextView>(R.id.sendBtn).performClick()
            }))
            // When the keyboard appears while the emoji panel is open, the panel closes and its
            // icon resets, so the two never share the screen.
            baseActivity.addOnKeyBoardShowListener { isShow, _ ->
                // 弹出键盘时收起表情面板
                if (isShow == true && isAlive && findViewById<FrameLayout>(R.id.flEmoji).height > 0) {
                    findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
                    closeEmoji()
                }
            }
        }
        // 固定消息列表高度，避免面板展开时列表被挤压
        post(10L) {
            if (vHeight == 0 && isAlive) {
                val params = findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams as LinearLayout.LayoutParams
                params.weight = 0f
                vHeight = findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height
                params.height = vHeight
                findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams = params
            }
        }

        // Toggles the emoji panel. Opening it hides the keyboard, closes the "other" panel and
        // shows the keyboard icon; the animation callback gets heights from 0 up to dp216 over 300
        // ms.
        findViewById<ImageView>(R.id.ivP2pEmoji).click {
            val flEmoji = findViewById<FrameLayout>(R.id.flEmoji)
            if (flEmoji.height > 0) {
                findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
                closeEmoji()
            } else {
                KeyBoardUtil.HideKeyboard(findViewById<EditText>(R.id.chat_input))
                if (findViewById<RecyclerView>(R.id.rvOther).height > 0) {
                    closeOther()
                }
                findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_keyboard)
                intArrayOf(0, dp216).startInt(300L) { height ->
                    flEmoji.layoutParams.height = height
                    flEmoji.requestLayout()
                }
            }
        }

        // The "other" panel is a 4-column grid whose items come from P2PChatFragmentOtherPanel
        // built around this fragment.
        findViewById<RecyclerView>(R.id.rvOther).run {
            layoutManager = GridLayoutManager(context, 4)
            adapter = P2PChatFragmentOtherPanel(this@P2PChatFragment).otherAdapter()
        }
        // Toggles the "other" panel the same way as the emoji panel, closing the emoji panel and
        // keyboard before opening.
        findViewById<ImageView>(R.id.ivOther).click {
            val rvOther = findViewById<RecyclerView>(R.id.rvOther)
            if (rvOther.height > 0) {
                closeOther()
            } else {
                KeyBoardUtil.HideKeyboard(findViewById<EditText>(R.id.chat_input))
                if (findViewById<FrameLayout>(R.id.flEmoji).height > 0) {
                    findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
                    closeEmoji()
                }
                intArrayOf(0, dp216).startInt(300L) { height ->
                    rvOther.layoutParams.height = height
                    rvOther.requestLayout()
                }
            }
        }
    }

    /**
     * Back first closes an open emoji panel, then an open "other" panel, and each close consumes
     * the press. Only with both closed does the base class handle back.
     */
    override fun onMyBackPressed(activity: BaseActivity): Boolean {
        val flEmoji = findViewById<FrameLayout>(R.id.flEmoji)
        if (flEmoji.height > 0) {
            findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
            closeEmoji()
            return true
        }
        val rvOther = findViewById<RecyclerView>(R.id.rvOther)
        if (rvOther.height > 0) {
            closeOther()
            return true
        }
        return super.onMyBackPressed(activity)
    }

    /**
     * Animates the "other" grid from dp216 down to 0 over 300 ms; panel state is judged by height
     * elsewhere, so a closed panel must end at 0.
     */
    internal fun closeOther() {
        intArrayOf(dp216, 0).startInt(300L) { height ->
            val rvOther = findViewById<RecyclerView>(R.id.rvOther)
            rvOther.layoutParams.height = height
            rvOther.requestLayout()
        }
    }

    private fun closeEmoji() {
        intArrayOf(dp216, 0).startInt(300L) { height ->
            val flEmoji = findViewById<FrameLayout>(R.id.flEmoji)
            flEmoji.layoutParams.height = height
            flEmoji.requestLayout()
        }
    }

    private lateinit var keyBoardListener: SoftKeyBoardListener
    /**
     * Tears down in reverse of setup: the keyboard listener, any pending gift animation, then both
     * SDK observers, using the same instances registered in initView.
     */
    override fun onDestroyView() {
        keyBoardListener.destroy()
        DialogGiftCenterShow.clearPlay()
        //解绑消息撤回观察者
        NIMClient.getService(MsgServiceObserve::class.java).observeRevokeMessage(revokeMessageObserver, false)
        //解绑消息状态变化观察者
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus(statusObserver, false)

        super.onDestroyView()
    }

    override fun up() {
    }

    /**
     * Loads the page before msgStartTime. asc false returns it newest first, and updateMessageList
     * with isStart inserts each message at index 0, so times t9, t8, and so on down to t0 end up
     * ordered t0 to t9 above the existing rows.
     */
    override fun down() {
        findViewById<P2PRecyclerView>(R.id.msgRecyclerView).setTopRefresh(false)
        val anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, msgStartTime) // 锚点

        NIMClient.getService(MsgService::class.java)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, queryNum, false)
                .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                    override fun onResult(code: Int, list: List<IMMessage>?, exception: Throwable?) {
                        if (!isAlive) {
                            return
                        }
                        if (list.nullSize() != queryNum) {
                            findViewById<P2PRecyclerView>(R.id.msgRecyclerView).refreshLayout.isEnabled = false
                        }
                        if (list != null && list.isNotEmpty()) {
                            updateMessageList(list, true)
                        }
                    }
                })
    }

    /**
     * Marks this chat as the open one in the SDK and, after a pause, pulls messages newer than
     * msgEndTime in ascending order. It then loads the follow state into tvFriend, whose text
     * doSendText reads.
     */
    override fun onResume() {
        super.onResume()
        showOrHideView()
        NIMClient.getService(MsgService::class.java)
                .setChattingAccount(sessionId, SessionTypeEnum.P2P)
        if (isReTurn) {
            val anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, msgEndTime + 1)
            NIMClient.getService(MsgService::class.java)
                    .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_NEW, queryNum, true)
                    .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                        override fun onResult(code: Int, list: List<IMMessage>?, exception: Throwable?) {
                            if (!isAlive) {
                                return
                            }
                            if (list != null && list.isNotEmpty()) {
                                updateMessageList(list)
                            }
                        }
                    })
            isReTurn = false
        }

        iPost.rxGetFollowPeerState(listOf(sessionId).toJson()).get(this) { result ->
            if (!isAlive) {
                return@get
            }
            if (result.isNotEmpty()) {
                val followPeerState = result[0]
                findViewById<TextView>(R.id.tvFriend).text = if (followPeerState.isFollowing) {
                    R.string.IM_Attentioned.toText()
                } else {
                    R.string.IM_Attention.toText()
                }
            }
        }
    }

    /**
     * Clears the chatting account while the screen is hidden and sets isReTurn, so onResume
     * fetches whatever arrived in between.
     */
    override fun onPause() {
        NIMClient.getService(MsgService::class.java)
                .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
        super.onPause()
        isReTurn = true
    }

    /**
     * Clears the unread count again so messages read during the visit do not leave a badge.
     */
    override fun onDestroy() {
        NIMClient.getService(MsgService::class.java).clearUnreadCount(sessionId, SessionTypeEnum.P2P)
        YxUtil.getInstance().refreshMsgNum()
        super.onDestroy()
    }

    /**
     * 更新对方头像
     */
    private fun refreshViewUserInfo() {
        if (userInfo == null || !isAlive) {
            return
        }
        adapter.setOtherUserIdAndPhotoUrl(Pair(sessionId, userInfo?.avatar))
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.title).setTextColor(IS_VIP.yes("#F4BD2A".toColor()).no("#000000".toColor()))

        // 设置标题，过长时截断
        findViewById<TextView>(R.id.title)
                .run {
                    if (sessionName.length > 9) {
                        text = "${sessionName.substring(0, 9)}..."
                    } else {
                        text = sessionName
                    }
                }

    }

    /**
     * 是否是获取客服
     */
    private fun getIsService(): Boolean {
        return judgeSessionName() || IS_CS || sessionId == UserManager.getInstance().userId
    }

    /**
     * Hides the profile button for service chats; nothing here shows it again.
     */
    internal fun showOrHideView() {
        if (getIsService()) {
            findViewById<ImageView>(R.id.right_content).visibility = View.INVISIBLE
        }
    }

    /**
     * 判断是否是特殊名称
     */
    internal fun judgeSessionName(): Boolean {
        return (sessionName != "" && (getString(R.string.winkchat) == sessionName
                || getString(R.string.IM_GiftMessage) == sessionName
                || getString(R.string.IM_SystemMessage) == sessionName
                || "WinkChat" == sessionName))
    }

    /**
     * is Get Msg In
     */
    private fun isGetMsgIn(m: IMMessage): Boolean {
        for (message in messageList) {
            if (message.uuid == m.uuid) {
                return true
            }
        }
        return false
    }

    /**
     * check
     */
    private fun checkMessageList(msgid: String): Boolean {
        if (msgList.size > 0) {
            for (i in 0 until msgList.size) {
                if (msgList[i].uuid == msgid) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * is start 是否是开始返回的消息
     *
     * @param messages
     */
    private fun updateMessageList(
            messages: List<IMMessage>, isStart: Boolean = false
    ) {
        if (messages.size < 1) {
            return
        }
        // Snapshots the row count so the number of rows this call adds can be computed later.
        val counts: Int = msgList.size
        for (i in 0 until messages.size) {
            val message = messages[i]
            if (message.sessionId != sessionId || isGetMsgIn(message)) {
                continue
            }

            if (checkMessageList(message.uuid)) {
                continue
            }

            // Widens the known time range: times 200, 100 and 150 give a start of 100 and an end
            // of 200. Paging anchors on these bounds, so a message skipped above does not move
            // them.
            if (msgStartTime == 0L || message.time < msgStartTime) {
                msgStartTime = message.time // 更新最新的起始时间
            }

            if (msgEndTime == 0L || message.time > msgEndTime) {
                msgEndTime = message.time
            }

            if (isStart) {
                messageList.add(0, message)
            } else {
                messageList.add(message)
            }
            val msg = Msg(message.uuid, message, message.direct)
            msg.imMsg = message
            msg.time = message.time

            msg.msgStatus = message.status
            var isFail = false
            var isBlack = false
            // A send failure stored earlier in the local extension overrides the SDK status, so
            // the row reloads as failed; "isBlack" is read only when "isFail" is true, and both
            // values must be Booleans.
            if (null != message.localExtension && message.localExtension.containsKey("isFail")) {
                isFail = message.localExtension["isFail"] as Boolean
                if (isFail) {
                    if (message.localExtension.containsKey("isBlack")) {
                        isBlack = message.localExtension["isBlack"] as Boolean
                    }
                    msg.msgStatus = MsgStatusEnum.fail
                }
            }

            when (message.msgType) {
                MsgTypeEnum.text -> {
                    // Text that parses as a custom JSON message becomes a row only when its type
                    // is "avchat"; other custom types stay in messageList with no row.
                    val parseCustomMsg = YxManager.parseCustomTextMsg(message.content)
                    if (parseCustomMsg != null) {
                        val type = parseCustomMsg.getString("type")
                        if (type == "avchat") {
                            msg.showContent = parseCustomMsg.getString("content")
                            if (message.direct == MsgDirectionEnum.In) {
                                msg.setItemType(P2PItemType.leftavchat)
                            } else {
                                msg.setItemType(P2PItemType.rightavchat)
                            }

                            if (isStart) {
                                msgList.add(0, msg)
                            } else {
                                msgList.add(msg)
                            }
                        }
                    } else {
                        msg.showContent = message.content
                        // Empty text produces no row. Stored translations are restored from the
                        // "translate" local extension.
                        if (msg.showContent != null && "" != msg.showContent) {
                            if (message.direct == MsgDirectionEnum.In) {
                                msg.setItemType(P2PItemType.lefttextmsg)
                            } else {
                                msg.setItemType(P2PItemType.righttextmsg)
                            }
                            val localExt = message.localExtension
                            if (localExt != null && localExt.containsKey("translate")) {
                                msg.translate = localExt["translate"] as String?
                            }
                            if (isStart) {
                                msgList.add(0, msg)
                            } else {
                                msgList.add(msg)
                            }
                            // Incoming text sends a read receipt. An outgoing text that failed
                            // because of a block appends the block tip at the end, even while
                            // paging.
                            if (message.direct == MsgDirectionEnum.In) {
                                NIMClient.getService(MsgService::class.java)
                                        .sendMessageReceipt(message.sessionId, message)
                            } else if (message.direct == MsgDirectionEnum.Out && isFail && isBlack) {
                                addBlackTip()
                            }
                        }
                    }

                }
                MsgTypeEnum.avchat -> {
                    val item = message.attachment as AVChatAttachment
                    // Only completed calls are shown, with their duration; missed or rejected call
                    // records add no row.
                    if (AVChatRecordState.Success == item.state) {
                        msg.showContent = getString(R.string.IM_CallDuration, DateUtils.longToTime(item.duration))
                        if (message.direct == MsgDirectionEnum.In) {
                            msg.setItemType(P2PItemType.leftavchat)
                        } else {
                            msg.setItemType(P2PItemType.rightavchat)
                        }
                        if (isStart) {
                            msgList.add(0, msg)
                        } else {
                            msgList.add(msg)
                        }
                    }
                }
                MsgTypeEnum.image -> {
                    // An image with its file transferred gets a row at once. Otherwise the file is
                    // downloaded first and the row is added when the download completes, at the
                    // end or, when paging, at index 0, and the list is refreshed from that
                    // callback.
                    if (message.attachStatus == AttachStatusEnum.transferred) {
                        msg.time = message.time
                        msg.localImage = (message.attachment as ImageAttachment).url

                        // The "isDiyEmoji" marker "1" set by doSendImage decides between an emoji
                        // row and a plain image row; the id from "diyEmojiId" is kept for the
                        // preview.
                        if (message.remoteExtension?.get("isDiyEmoji") == "1") {
                            msg.customData = EmojiAttachment((message.remoteExtension?.get("diyEmojiId") as? String).orEmpty())
                            if (message.direct == MsgDirectionEnum.In) {
                                msg.setItemType(P2PItemType.leftDiyEmojiMsg)
                            } else {
                                msg.setItemType(P2PItemType.rightDiyEmojiMsg)
                            }
                        } else {
                            if (message.direct == MsgDirectionEnum.In) {
                                msg.setItemType(P2PItemType.leftimagemsg)
                            } else {
                                msg.setItemType(P2PItemType.rightimagemsg)
                            }
                        }
                        if (isStart) {
                            msgList.add(0, msg)
                        } else {
                            msgList.add(msg)
                        }
                        NIMClient.getService(MsgService::class.java)
                                .sendMessageReceipt(message.sessionId, message)
                    } else {
                        NIMClient.getService(MsgService::class.java).downloadAttachment(message, false).setCallback(object : RequestCallback<Void> {
                            override fun onSuccess(p0: Void?) {
                                val msg2 = Msg(message.uuid, message, message.direct)
                                msg2.time = message.time
                                msg2.localImage = (message.attachment as ImageAttachment).url
                                // Rows built after a download get the emoji row type but no
                                // EmojiAttachment, so the preview opened from them receives a null
                                // id.
                                if (message.remoteExtension?.get("isDiyEmoji") == "1") {
                                    if (message.direct == MsgDirectionEnum.In) {
                                        msg2.setItemType(P2PItemType.leftDiyEmojiMsg)
                                    } else {
                                        msg2.setItemType(P2PItemType.rightDiyEmojiMsg)
                                    }
                                } else if (message.direct == MsgDirectionEnum.In) {
                                    msg2.setItemType(P2PItemType.leftimagemsg)
                                } else {
                                    msg2.setItemType(P2PItemType.rightimagemsg)
                                }
                                if (isStart) {
                                    msgList.add(0, msg2)
                                } else {
                                    msgList.add(msg2)
                                }
                                NIMClient.getService(MsgService::class.java)
                                        .sendMessageReceipt(message.sessionId, message)
                                adapter.notifyDataSetChanged()
                                if (!isStart) {
                                    findViewById<P2PRecyclerView>(R.id.msgRecyclerView)?.recyclerView?.scrollToPosition(adapter.itemCount - 1)
                                }
                            }

                            override fun onFailed(code: Int) {
                            }

                            override fun onException(exception: Throwable) {
                            }
                        })
                    }

                    // The block tip for a failed outgoing image is appended right away, whatever
                    // the state of its download.
                    if (message.direct == MsgDirectionEnum.Out && isFail && isBlack) {
                        addBlackTip()
                    }
                }
                // Tip messages, such as the revoke tips saved by saveRokeMsg, are drawn as system
                // tip rows whatever their real direction.
                MsgTypeEnum.tip -> {
                    if (message.content != null) {
                        val msg2 = Msg(message.uuid, message, MsgDirectionEnum.In)
                        msg2.setItemType(P2PItemType.systemtip)
                        msg2.time = message.time
                        msg2.showContent = message.content
                        if (isStart) {
                            msgList.add(0, msg2)
                        } else {
                            msgList.add(msg2)
                        }
                    }

                }
                MsgTypeEnum.custom -> {
                    if (message.attachment is GiftPresenterAttachment) {
                        val giftAttachment = message.attachment as GiftPresenterAttachment
                        // The label joins name, price and the coin word: name "Rose" and price 10
                        // give "Rose(10" followed by the coin word and ")".
                        msg.showContent = giftAttachment.giftName + "(" + giftAttachment.giftPrice + getString(R.string.Common_Coin) + ")"
                        if (message.direct == MsgDirectionEnum.In) {
                            msg.setItemType(P2PItemType.leftgiftdonte)
                        } else {
                            msg.setItemType(P2PItemType.rightgiftdonte)
                        }
                        msg.customData = giftAttachment
                        msg.thumb = giftAttachment.giftPhoto
                        // The first incoming gift also adds a gift tip row, only once per fragment
                        // because of isShowGiftTip. When paging, the tip goes to index 1, right
                        // below the gift just placed at index 0.
                        if (isStart) {
                            msgList.add(0, msg)
                            if (message.direct == MsgDirectionEnum.In) {
                                addGiftTipMsg(1)
                            }
                        } else {
                            msgList.add(msg)
                            if (message.direct == MsgDirectionEnum.In) {
                                addGiftTipMsg()
                            }
                        }
                        NIMClient.getService(MsgService::class.java)
                                .sendMessageReceipt(message.sessionId, message)
                    } else if (message.attachment is SystemDiscountMsgAttachment) {
                        val mAttachement = message.attachment as SystemDiscountMsgAttachment
                        msg.title = mAttachement.title
                        msg.showContent = mAttachement.content
                        msg.customData = mAttachement
                        msg.setItemType(P2PItemType.systeminform)

                        if (isStart) {
                            msgList.add(0, msg)
                        } else {
                            msgList.add(msg)
                        }
                    } else if (message.attachment is MutualLikedAttachment) {
                        // A mutual-like notice you sent is deleted from local history and shows no
                        // row; only the received one is drawn.
                        if (message.direct == MsgDirectionEnum.Out) {
                            NIMClient.getService(MsgService::class.java).deleteChattingHistory(message)
                        } else {
                            msg.showContent = resources.getString(R.string.IM_LikedEachOtherTip)
                            msg.setItemType(P2PItemType.mulikedinform)
                            if (isStart) {
                                msgList.add(0, msg)
                            } else {
                                msgList.add(msg)
                            }
                        }
                    } else if (message.attachment is GiveVipAttachment) {
                        if (message.direction == MsgDirectionEnum.Out) {
                            msg.itemType = P2PItemType.sendGiveVip
                            msg.customData = message.attachment as GiveVipAttachment
                        } else {
                            msg.itemType = P2PItemType.receiveGiveVip
                            msg.customData = message.attachment as GiveVipAttachment
                        }
                        if (isStart) {
                            msgList.add(0, msg)
                        } else {
                            msgList.add(msg)
                        }
                    } else if (message.attachment is RoomInviteAttachment) {
                        msg.setItemType(if (message.direct == MsgDirectionEnum.In) P2PItemType.roomInvite else P2PItemType.roomInviteright)
                        msg.customData = message.attachment as RoomInviteAttachment
                        if (isStart) {
                            msgList.add(0, msg)
                        } else {
                            msgList.add(msg)
                        }

                    } else if (message.attachment is RedpacketAttachment) {
                        val attachment = message.attachment as RedpacketAttachment
                        // A red packet with empty text is skipped, and the continue also skips the
                        // refresh and scroll steps below for this message.
                        if (attachment.txt.isEmpty()) {
                            continue
                        }
                        msg.showContent = "redpacket"
                        msg.setItemType(P2PItemType.redpacket)
                        msg.customData = attachment
                        if (isStart) {
                            msgList.add(0, msg)
                        } else {
                            msgList.add(msg)
                        }
                    } else if (message.attachment is CPInviteAttachment) {
                        msg.setItemType(P2PItemType.cpInvite)
                        msg.customData = message.attachment as CPInviteAttachment
                        // Index 0 prepends while paging and msgList.size appends, matching the
                        // if/else form used above.
                        msgList.add(if (isStart) 0 else msgList.size, msg)
                    } else if (message.attachment is CPBreakUpAttachment) {
                        msg.setItemType(P2PItemType.cpBreakUp)
                        msg.customData = message.attachment as CPBreakUpAttachment
                        msgList.add(if (isStart) 0 else msgList.size, msg)
                    } else if (message.attachment is AlertAttachment) {
                        msg.setItemType(P2PItemType.serverAlertMsg)
                        msg.customData = message.attachment as AlertAttachment
                        msgList.add(if (isStart) 0 else msgList.size, msg)
                    } else if (message.attachment is FollowAttachment) {
                        msg.setItemType(P2PItemType.follow)
                        msg.customData = message.attachment as FollowAttachment
                        msgList.add(if (isStart) 0 else msgList.size, msg)
                    }
                }
                else -> {
                }
            }

            // A batch of one message that added one row is animated as a single insert. Non-image
            // rows also schedule a full refresh 3 s later, replacing any refresh still pending.
            // Other non-paging batches redraw the whole list after each message.
            if (messages.size == 1 && msgList.size - counts == 1) {
                adapter.notifyItemInserted(msgList.size - 1)
                when (msg.itemType) {
                    P2PItemType.leftimagemsg,
                    P2PItemType.rightimagemsg,
                    P2PItemType.rightDiyEmojiMsg,
                    P2PItemType.leftDiyEmojiMsg -> {
                    }
                    else -> {
                        HandlerPool.removeAt(notifyRunnable)
                        HandlerPool.postDelayed(3000, notifyRunnable)
                    }
                }
            } else if (!isStart) {
                adapter.notifyDataSetChanged()
            }

            // Each new message outside paging scrolls to the last row so the newest message stays
            // in view.
            if (!isStart && adapter.itemCount > 0) {
                findViewById<P2PRecyclerView>(R.id.msgRecyclerView)?.recyclerView?.scrollToPosition(adapter.itemCount - 1)
            }

        }

        // Paging inserts everything at the top in one range: with 10 rows before and 30 after,
        // rows 0 to 19 are announced. The refresh spinner stops 500 ms later.
        if (isStart) {
            adapter.notifyItemRangeInserted(0, msgList.size - counts)
            HandlerPool.postDelayed(500) {
                findViewById<P2PRecyclerView>(R.id.msgRecyclerView).refreshLayout.finishRefresh()
            }
        }

    }

    /**
     * A single shared instance, so HandlerPool.removeAt can cancel a pending refresh before a new
     * one is posted 3 s out.
     */
    private val notifyRunnable = Runnable {
        if (isAlive) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 发送文本消息
     */
    internal fun doSendText(text: String) {
        // create
        val message = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, text)
        val map = HashMap<String, Any>()
        // isFriend is "0" only while tvFriend shows the IM_Attention text; any other text,
        // including one not loaded yet, sends "1".
        map["isFriend"] = if (findViewById<TextView>(R.id.tvFriend).text != R.string.IM_Attention.toText()) "1" else "0"
        message.remoteExtension = map
        //发送
        messageList.add(message)
        // update UI
        val msg = Msg(message.uuid, message, MsgDirectionEnum.Out)

        msg.time = message.time
        msg.showContent = text
        msg.setItemType(P2PItemType.righttextmsg)
        msg.msgStatus = message.status
        msgList.add(msg)

        // send message to server and save to db
        startSendMessage(message, false)

        adapter.notifyItemInserted(msgList.size - 1)
        HandlerPool.removeAt(notifyRunnable)
        HandlerPool.postDelayed(3000, notifyRunnable)
        if (adapter.itemCount > 0) {
            findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView
                    .scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Sends a local image file, or a stored emoji when emojiId is set; an emoji is an image
     * message whose remote extension carries the marker and id that updateMessageList reads back.
     */
    private fun doSendImage(path: String, emojiId: String? = null) {
        main {
            val message = MessageBuilder.createImageMessage(sessionId, sessionType, File(path))
            // Reuses any remote extension the builder set and adds the emoji keys to it, so an
            // existing entry is kept.
            val remoteExtension: MutableMap<String, Any> = message.remoteExtension ?: HashMap()
            if (!emojiId.isNullOrEmpty()) {
                remoteExtension["isDiyEmoji"] = "1"
                remoteExtension["diyEmojiId"] = emojiId
            }
            message.remoteExtension = remoteExtension
            //发送
            messageList.add(message)

            // update UI
            val msg = Msg(message.uuid, message, MsgDirectionEnum.Out)

            msg.localImage = path
            msg.time = message.time
            msg.msgStatus = message.status

            val showDiyEmoji: Boolean
            if (!emojiId.isNullOrEmpty()) {
                msg.setItemType(P2PItemType.rightDiyEmojiMsg)
                showDiyEmoji = true
            } else {
                msg.setItemType(P2PItemType.rightimagemsg)
                showDiyEmoji = false
            }

            msgList.add(msg)

            // send message to server and save to db
            startSendMessage(message, false)

            adapter.notifyItemInserted(msgList.size - 1)
            // 为了正常的图片显示，显示的时候延后调度
            if (!showDiyEmoji) {
                HandlerPool.removeAt(notifyRunnable)
                HandlerPool.postDelayed(3000, notifyRunnable)
            }

            if (adapter.itemCount > 0) {
                findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView
                        .scrollToPosition(adapter.itemCount - 1)
            }
        }
    }

    /**
     * 发送消息到服务器
     */
    private fun startSendMessage(message: IMMessage, isReSend: Boolean) {
        message.pushPayload = YxManager.getPushPayload(message)

        NIMClient.getService(MsgService::class.java).sendMessage(message, isReSend).setCallback(object : RequestCallback<Void> {
            override fun onSuccess(p: Void?) {
                if (!isAlive) {
                    return
                }
                for (i in 0 until msgList.size) {
                    if (msgList[i].uuid == message.uuid) {
                        val msg = msgList[i]

                        msg.msgStatus = MsgStatusEnum.success
                        // Image and emoji rows return before the refresh; their status is redrawn
                        // by statusObserver, which handles outgoing images only.
                        when (msg.itemType) {
                            P2PItemType.leftDiyEmojiMsg,
                            P2PItemType.rightDiyEmojiMsg,
                            P2PItemType.leftimagemsg,
                            P2PItemType.rightimagemsg -> {
                                return
                            }
                            else -> {
                            }
                        }
                        break
                    }
                }
                adapter.notifyDataSetChanged()
                val addCount: Int = msgList.size - 1
                findViewById<P2PRecyclerView>(R.id.msgRecyclerView)?.recyclerView?.smoothScrollToPosition(addCount)

            }

            override fun onFailed(code: Int) {
                if (!isAlive) {
                    return
                }
                // When the configured chat tips match the code, handlerErrorCode saves a tip and
                // the row is just marked failed, without the local failure flags below.
                if (handlerErrorCode(code)) {
                    for (i in msgList.size - 1 downTo 0) {
                        if (msgList[i].uuid === message.uuid) {
                            msgList[i].setMsgStatus(MsgStatusEnum.fail)
                            break
                        }
                    }
                    adapter.notifyDataSetChanged()
                    return
                }
                //标记是否已经出现错误，避免后面更新状态的时候被覆盖
                var localExt: MutableMap<String, Any>? = message.localExtension
                if (localExt == null) {
                    localExt = HashMap()
                }
                var isBlack: Boolean = false
                if (localExt.containsKey("isBlack")) {
                    isBlack = localExt["isBlack"] as Boolean
                }
                // Persists "isFail" so a reload still shows the row as failed. Code 7101 also
                // stores "isBlack", which later lets a resend fail at once, and adds the block tip
                // on a first send; code 404 only shows a toast.
                localExt["isFail"] = true
                if (code == 403) {
                    message.localExtension = localExt
                } else if (code == 7101) {
                    localExt["isBlack"] = true
                    message.localExtension = localExt
                    if (!isReSend) {
                        addBlackTip()
                    }
                } else if (code == 404) {
                    Toast.makeText(context, R.string.IM_NoVipMessageLimit, Toast.LENGTH_LONG).show()
                }

                // Writes the changed message back to the SDK's local store, which is what lets
                // updateMessageList read the flags after a reload.
                NIMClient.getService(MsgService::class.java).updateIMMessage(message)
                for (i in 0 until msgList.size) {
                    if (msgList[i].uuid === message.uuid) {
                        msgList[i].setMsgStatus(MsgStatusEnum.fail)
                        break
                    }
                }
                adapter.notifyDataSetChanged()
            }

            // An exception during sending shows a toast and marks the row failed without touching
            // the stored extension.
            override fun onException(exception: Throwable?) {
                Toast.makeText(context, R.string.Chat_MessageException, Toast.LENGTH_LONG).show()
                for (i in 0 until msgList.size) {
                    if (msgList[i].uuid === message.uuid) {
                        msgList[i].setMsgStatus(MsgStatusEnum.fail)
                        adapter.notifyDataSetChanged()
                        break
                    }
                }

            }

        })

    }

    /**
     * 处理发送消息失败配置项
     */
    private fun handlerErrorCode(errorCode: Int): Boolean {
        val tips: ArrayList<ChatTip>

        val config: Config.result? = Config.getConfigValue()
        if (config != null && null != config.chat_tips) {
            tips = config.chat_tips
            for (chatTip in tips) {
                (chatTip.rich_text + ";" + chatTip.target).e(this)
            }

            var index = -1
            for (i in tips.indices) {
                if (tips[i].code == errorCode) {
                    index = i
                    break
                }
            }
            if (index == -1) {
                return false
            }
            val chatTip = tips[index]

            // The tip is marked as sent from your own account, successful, and excluded from the
            // unread count. saveMessageToLocalEx with notify true lets the SDK announce it to
            // message observers.
            val message = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P)
            message.fromAccount = UserManager.getInstance().userId
            val customMessageConfig = CustomMessageConfig()
            customMessageConfig.enableUnreadCount = false
            message.config = customMessageConfig
            message.status = MsgStatusEnum.success
            message.content = chatTip.rich_text
            val ext = HashMap<String, Any>()
            ext["target"] = chatTip.target ?: ""
            message.localExtension = ext
            NIMClient.getService(MsgService::class.java).saveMessageToLocalEx(message, true, System.currentTimeMillis())
        } else {
            return false
        }

        return true
    }

    /**
     * 撤回消息删除列表数据
     *
     * @param index
     * @return
     */
    private fun removeMsgListOfIndex(index: Int, isFail: Boolean): Msg {

        val msg: Msg
        if (msgList.size > index + 1) {
            if ((P2PItemType.leftgiftdonte == msgList.get(index).itemType)
                    || (msgList.get(index).itemType.value == P2PItemType.leftgiftdonte.value)
            ) {
                if (msgList.get(index + 1).itemType.value == P2PItemType.giftinform.value) { // 礼物 + 消息提醒
                    msg = msgList.removeAt(index + 1)
                } else {
                    msg = msgList.removeAt(index)
                }
            } else {
                msg = msgList.removeAt(index)
            }
        } else {
            msg = msgList.removeAt(index)

        }
        return msg
    }

    /**
     * 将被撤回的消息替换为提示
     *
     * @param index
     * @param isOut
     */
    private fun revokeMsgListOfIndex(index: Int, isOut: Boolean) {
        if (msgList.size > index) {
            val msg = msgList.get(index)
            val content: String

            if (isOut) {
                content = String.format(resources.getString(R.string.Chat_Revoke), resources.getString(R.string.Chat_You))
            } else {
                content = String.format(resources.getString(R.string.Chat_Revoke), resources.getString(R.string.Chat_Other))
            }
            msg.setItemType(P2PItemType.systemtip)
            msg.showContent = content
            saveRokeMsg(isOut, msg.time)
        }
    }

    /**
     * 保存撤回提示消息到本地
     *
     * @param isOut
     * @param time
     */
    private fun saveRokeMsg(isOut: Boolean, time: Long) {
        val message = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P)
        if (isOut) {
            message.fromAccount = UserManager.getInstance().userId
        } else {
            message.fromAccount = sessionId
        }
        if (isOut) {
            val content = String.format(resources.getString(R.string.Chat_Revoke), resources.getString(R.string.Chat_You))
            message.content = content
        } else {
            val content = String.format(resources.getString(R.string.Chat_Revoke), resources.getString(R.string.Chat_Other))
            message.content = content
        }

        val customMessageConfig = CustomMessageConfig()
        customMessageConfig.enableUnreadCount = false
        message.config = customMessageConfig
        message.status = MsgStatusEnum.success
        NIMClient.getService(MsgService::class.java).saveMessageToLocalEx(message, false, time)
    }

    /**
     * 赠送礼物
     */
    fun startDonateGift(gift: Gift, number: Int) {
        if (gift is StaticConfig.Fudai) {
            main {
                val giftDonateResult = iPost.donateFudai(sessionId, gift.id, 1, "", "chat", 0).checkAndGet<GiftDonateResult>()
                val userInfo = UserManager.getInstance().userInfo
                userInfo.coin = giftDonateResult.coin.toString()
                sendGiftDonateMessage(giftDonateResult.gift_id, number)
                DialogGiftCenterShow.showSVGA(activity, (gift.id shl 16) + giftDonateResult.gift_id)
            }
        } else {
            PostRequest.getPostRequest().giftDonate(sessionId, gift.id, number, false, 1, "", "chat", 0.toLong(), gift.isPackage)
                    .enqueue(object : Callback<DonatedCallback> {
                        override fun onResponse(call: Call<DonatedCallback>, response: Response<DonatedCallback>) {
                            if (isDestroy) {
                                return
                            }
                            val callback = response.body()
                            // "SLOT_LOW" in the description means too few of this gift remain in
                            // the bag; the toast is shown and nothing is sent.
                            if (callback?.description == "SLOT_LOW") {
                                showCustomToast(getString(R.string.Mall_GiftsInBagIsLow))
                                return
                            }
                            if (callback != null && null != callback.result) {
                                val userInfo = UserManager.getInstance().userInfo
                                userInfo.coin = "" + callback.result.coin
                                sendGiftDonateMessage(gift.id, number)
                                DialogGiftCenterShow.showSVGA(activity, gift.id)
                            }

                        }

                        override fun onFailure(call: Call<DonatedCallback>, throwable: Throwable) {

                        }

                    })
        }
    }

    /**
     * 发送礼物消息
     *
     * @param gift_id
     * @param giftNum
     */
    fun sendGiftDonateMessage(gift_id: Int, giftNum: Int) {
        val gift = Gift.getGiftOfConfig(gift_id)
        val giftAttachment = GiftPresenterAttachment()

        giftAttachment.fromUserID = UserManager.getInstance().userId
        giftAttachment.fromUserName = UserManager.getInstance().userInfo.name
        giftAttachment.giftID = gift_id
        giftAttachment.giftName = gift!!.name
        giftAttachment.giftNumStr = 1
        giftAttachment.giftPhoto = gift.video.cover.small_url
        giftAttachment.giftPrice = gift.coin
        giftAttachment.toUserID = sessionId
        giftAttachment.toUserName = sessionName
        giftAttachment.amount = giftNum

        val message = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P, getString(R.string.Chat_ReceiveOneGift), giftAttachment)
        // 推送消息
        message.pushPayload = YxManager.getPushPayload(message)
        //发送
        NIMClient.getService(MsgService::class.java)
                .sendMessage(message, false)


        // add message to a list
        val msg = Msg(message.uuid, message, message.direct)

        msg.setTitle(getString(R.string.Live_GiveSomeGifts, 1, giftAttachment.giftName))
        msg.showContent = giftAttachment.giftPrice.toString() + getString(R.string.Common_Coin)
        msg.setItemType(P2PItemType.rightgiftdonte)
        msg.customData = giftAttachment
        msg.thumb = giftAttachment.giftPhoto
        msgList.add(msg)
        adapter.notifyItemInserted(msgList.size - 1)
        // 为了正常的图片显示，显示的时候延后调度
        HandlerPool.removeAt(notifyRunnable)
        HandlerPool.postDelayed(3000, notifyRunnable)
        if (adapter.itemCount > 0) {
            findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Holds the resend confirmation opened from the item click handler, so its buttons can dismiss
     * it.
     */
    internal var dialog: Dialog? = null
    internal var alertDialog: Dialog? = null
    /**
     * Tracks status changes of your own image messages only, copying the SDK status onto the
     * matching row; text rows get their status from the send callbacks instead.
     */
    private var statusObserver: Observer<IMMessage> =
            Observer { message ->
                if (message.direct == MsgDirectionEnum.In) {
                    return@Observer
                }
                for (i in 0 until msgList.size) {
                    if (msgList[i].uuid == message.uuid &&
                            (message.msgType == MsgTypeEnum.image)
                    ) {
                        msgList.get(i).msgStatus = message.status
                        adapter.notifyDataSetChanged()
                        break
                    }
                }
            }

    /**
     * Picks one photo from camera or storage and sends it; an empty first path means nothing was
     * chosen.
     */
    internal fun choosePhoto() {
        (activity as? BaseActivity)?.run {
            selectPhotoByPermissionsCameraAndSd(1, false) { strings ->
                if ("" == strings[0]) {
                    return@selectPhotoByPermissionsCameraAndSd
                }
                doSendImage(strings[0])
            }
        }
    }

    internal var homeRedPackageDialog: HomeRedPackageDialog? = null

    /**
     * 打开图片查看
     *
     * @param uuid
     */
    private fun openBrowseImg(uuid: String) {
        val list = ArrayList<ShowPhoto>()
        var index = -1

        list.clear()

        for (i in 0 until msgList.size) {
            val map: Msg = msgList.get(i)
            if (map.getMsgType() == MsgTypeEnum.image) {

                val bounds = Rect()
                val photo = ShowPhoto(map.localImage)
                photo.setBounds(bounds)
                list.add(photo)

                if (map.uuid == uuid) {
                    index = list.size - 1

                }
            }

        }

        SelectPhotoUtil.showPhoto(index, list.map { it.url })
    }

    /**
     * Dismisses and clears the shared alertDialog held in the utils package, if one is open.
     */
    private fun clearAlertDialog() {
        if (com.zalrorel.winkchat.utils.alertDialog != null) {
            com.zalrorel.winkchat.utils.alertDialog?.dismiss()
            com.zalrorel.winkchat.utils.alertDialog = null
        }
    }

    /**
     * 添加黑名单提醒
     */
    private fun addBlackTip() {
        // 对方把你拉黑了
        val blackTipMsg = Msg("", null, MsgDirectionEnum.In)
        blackTipMsg.setItemType(P2PItemType.systemtip)
        blackTipMsg.showContent = resources.getString(R.string.IM_OtherBlockedYou)
        msgList.add(blackTipMsg)
    }

    internal var isShowGiftTip = false


    /**
     * 添加礼物提醒
     */
    private fun addGiftTipMsg(index: Int = 0) {
        if (!isShowGiftTip) {
            isShowGiftTip = true
            val giftTipMsg = Msg("", null, MsgDirectionEnum.In)
            giftTipMsg.setItemType(P2PItemType.giftgettip)
            if (index > 0) {
                msgList.add(index, giftTipMsg)
            } else {
                msgList.add(giftTipMsg)
            }

        }
    }

    /**
     * 显示拉黑询问
     */
    private fun showBlackAskAlart() {
        startBlackAccount()
    }

    /**
     * 加入拉黑
     */
    internal fun startBlackAccount() {
        FollowUtil.block(sessionId, true) {
            activity?.finish()
        }
    }

    /**
     * Blocks [userId] from the chat's menu; with [isShowDialog] a followed user is blocked only after a
     * confirmation.
     */
    internal fun postSetAttentionHttp(userId: String, isShowDialog: Boolean) {
        main { blockAccount(userId, isShowDialog) }
    }

    /**
     * The chat closes once its other user is blocked.
     */
    internal fun selfAccountBlockSomeoneCallback() {
        activity?.finish()
    }

    /**
     * Hears the gift dialog opened from the "other" panel: the picked gift goes to the chat's other user.
     */
    internal val emoticonListener: IActiveListener = object : IActiveListener {
        // ids is ignored because the only recipient in this chat is the other user.
        override fun donateGift(gift: Gift, ids: List<MicrUserInfo>, number: Int) = startDonateGift(gift, number)

        override fun close() {
        }
    }

    internal var repostListener: RepostCallbackListener? = null

    /**
     * 转发的回调
     */
    private val reportReplyListener = object : RepostCallbackListener.ReportReplyListener {
        override fun onReportReply() {
            repostListener = null
        }

        override fun onReportError() {
            repostListener = null
        }
    }


    /**
     * 消息翻译
     *
     * @param index
     */
    private fun startTranslate(index: Int) {
        for (i in 0 until messageList.size) {
            val mm = messageList[i]
            val m = msgList[index]
            if (mm.uuid == m.uuid) {
                if ("" != mm.content) {
                    val language = LanguageManager.getAppLocale().language.substring(0, 2)

                    PostRequest.translate(mm.content, if (language == "ar") "ara" else language, object : PostRequest.onCallbackListener {
                        override fun onResponse(type: ResponseType.type, e: String?, callback: RCallback?) {
                            val translate = (callback as BaseBean<String>).result
                            YxUtil.getInstance().addMsgLocalExtension(mm, "translate", translate)
                            m.translate = translate
                            adapter.notifyItemChanged(index)
                            findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView
                                    .smoothScrollToPosition(index)
                        }

                    })
                    break
                }
            }
        }
    }

    /**
     * Returns true only the first time ever, flipping the stored preference, so the
     * first-translation tip appears once per install.
     */
    private fun checkStartTranslate(): Boolean {
        val isTranslate: Boolean = SPUtil.readBoolean("match", "message_translate")
        if (!isTranslate) {
            SPUtil.write("match", "message_translate", true)
            return true
        }
        return false
    }

    /**
     * 消息删除翻译
     *
     * @param index
     */
    private fun clearTranslate(index: Int) {
        for (i in 0 until messageList.size) {
            val mm = messageList[i]
            val m = msgList[index]
            if (mm.uuid == m.uuid) {
                if ("" != mm.content) {
                    YxUtil.getInstance().removeMsgLocalExtension(mm, "translate")
                    m.translate = null
                    adapter.notifyItemChanged(index)
                    break
                }
            }
        }
    }

    /**
     * Builds the long-press popup for the row at postion. Entries 1 to 3 start visible, then each
     * row type hides or shows entries and picks a background sized to the visible count. The popup
     * opens over the pressed view.
     */
    override fun onLongClick(view: View?, postion: Int, x: Float, y: Float) {
        curSelectIndex = postion

        val popView = View.inflate(context, R.layout.popupwindow_item, null)

        popView.findViewById<TextView>(R.id.popup_window_label1).visibility = View.VISIBLE
        popView.findViewById<TextView>(R.id.popup_window_label2).visibility = View.VISIBLE
        popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.VISIBLE

        // The entries in the layout's order: 1 copy, 2 delete, 3 revoke, 4 translate (5 again on the
        // translation), 6 remove the translation, 7 collect the emoji.
        popView.findViewById<TextView>(R.id.popup_window_label1).click {
            // COPY
            if (adapter.getItem(curSelectIndex)?.showContent != null) {

                val cmb = (activity!!.getSystemService(Context.CLIPBOARD_SERVICE)) as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText("label", adapter.getItem(curSelectIndex)!!.showContent))
                showCustomToast(getString(R.string.Chat_CopyToast), Toast.LENGTH_SHORT)
            }
        }

        popView.findViewById<TextView>(R.id.popup_window_label2).click {
            // DELETE
            YxUtil.getInstance().checkIsBlackOfDialog(activity!!, sessionId, getString(R.string.label_delete_message), getString(R.string.Chat_DeleteMsgONlyOnceTip)) {
                val imMessage: IMMessage? = adapter.getItem(curSelectIndex)?.imMsg
                if (imMessage != null) {
                    NIMClient.getService(MsgService::class.java).deleteChattingHistory(imMessage)
                    removeMsgListOfIndex(curSelectIndex, false)
                    adapter.notifyDataSetChanged()
                    isReTurn = true
                }
            }

        }

        popView.findViewById<TextView>(R.id.popup_window_label3).click {
            // REVOKE
            val msg = msgList.get(curSelectIndex)
            val callback = object : RequestCallback<Void> {
                override fun onSuccess(p: Void?) {
                    if (!isAlive) {
                        return
                    }
                    revokeMsgListOfIndex(curSelectIndex, msg.type == MsgDirectionEnum.Out)
                    adapter.notifyDataSetChanged()
                }

                override fun onFailed(code: Int) {
                    if (!isAlive) {
                        return
                    }
                    if (code == ResponseCode.RES_OVERDUE.toInt()) {
                        showCustomToast(getString(R.string.Chat_RevokeChatTimeError), Toast.LENGTH_SHORT)
                    }
                }

                override fun onException(exception: Throwable?) {
                    if (!isAlive) {
                        return
                    }

                    showCustomToast(getString(R.string.Chat_MessageException), Toast.LENGTH_SHORT)
                }

            }

            NIMClient.getService(MsgService::class.java).revokeMessage(msg.imMsg)
                    .setCallback(callback)
        }

        // Entries 4 and 5 both translate: 4 on a plain message, 5 on its translation bubble.
        for (translateLabel in intArrayOf(R.id.popup_window_label4, R.id.popup_window_label5)) popView.findViewById<TextView>(translateLabel).click {
            // 翻译
            adapter.getItem(curSelectIndex)?.imMsg?.run {
                if (checkStartTranslate()) {
                    showCustomToast(getString(R.string.IM_FirstTranslateTip), Toast.LENGTH_LONG)
                }
                startTranslate(curSelectIndex)
            }
        }

        popView.findViewById<TextView>(R.id.popup_window_label6).click {
            // 删除翻译
            clearTranslate(curSelectIndex)
        }

        popView.findViewById<TextView>(R.id.popup_window_label7).click {
            // 收藏表情
            adapter.getItem(curSelectIndex)?.localImage?.run {
                DiyEmojiMannager.collectEmoji(this) { success ->
                    if (success) {
                        showCustomToast(getString(R.string.Chat_AddEmojiToFavoriteSuccess), Toast.LENGTH_SHORT)
                    } else {
                        showCustomToast("收藏失败", Toast.LENGTH_SHORT)
                    }
                }
            }
        }

        val msg = msgList.get(postion)

        popView.findViewById<TextView>(R.id.popup_window_label7).visibility = View.GONE
        // A long press on a translation bubble offers only copy, translate again and remove
        // translation.
        if (((view != null) && (view.getId() == R.id.left_translate_layout)) ||
                ((view != null) && (view.getId() == R.id.right_translate_layout))
        ) {
            popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg3)
            popView.findViewById<TextView>(R.id.popup_window_label2).visibility = View.GONE
            popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE
            popView.findViewById<TextView>(R.id.popup_window_label4).visibility = View.GONE
            popView.findViewById<TextView>(R.id.popup_window_label5).visibility = View.VISIBLE
            popView.findViewById<TextView>(R.id.popup_window_label6).visibility = View.VISIBLE

        } else if ((P2PItemType.lefttextmsg == msg.itemType) || (P2PItemType.righttextmsg == msg.itemType)) {
            // postion counts the visible entries to choose the background. Your own text sent 30 s
            // ago and not failed keeps revoke, giving 3; with no translation yet, translate is
            // added, giving 4 and btn_bg4. Someone else's text gives 2, then 3 with translate.
            var postion: Int = 2
            if ((MsgDirectionEnum.Out == msg.type) && (System.currentTimeMillis() - msg.time < 120000)) { // 自己发送的，且在两分钟内发的
                if (msg.msgStatus != null && MsgStatusEnum.fail == msg.msgStatus) {
                    popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg2)
                    popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE
                    postion = 2
                } else {
                    popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg3)
                    postion = 3
                }
            } else {
                popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg2)

                popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE
                postion = 2
            }
            if (msg.translate == null) {
                popView.findViewById<TextView>(R.id.popup_window_label4).visibility = View.VISIBLE
                postion += 1
                if (postion == 3) {
                    popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg3)
                } else if (postion == 4) {
                    popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg4)
                }
            }
        } else if ((P2PItemType.leftimagemsg == msg.itemType) || (P2PItemType.rightimagemsg == msg.itemType) ) {
            // Images hide copy and offer collect; revoke stays only for your own image sent within
            // two minutes that failed.
            if ((MsgDirectionEnum.Out == msg.type) && (System.currentTimeMillis() - msg.time < 120000) &&
                    (msg.msgStatus != null && MsgStatusEnum.fail == msg.msgStatus)) { // 自己两分钟内发送且发送失败
               popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg2)
               popView.findViewById<TextView>(R.id.popup_window_label1).visibility = View.GONE
            } else {
               popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg1)
               popView.findViewById<TextView>(R.id.popup_window_label1).visibility = View.GONE
               popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE
            }
            popView.findViewById<TextView>(R.id.popup_window_label7).visibility = View.VISIBLE
        } else if (P2PItemType.leftDiyEmojiMsg == msg.itemType) {
           popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg1)
           popView.findViewById<TextView>(R.id.popup_window_label1).visibility = View.GONE
           popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE
           popView.findViewById<TextView>(R.id.popup_window_label7).visibility = View.VISIBLE
        } else if ( P2PItemType.rightDiyEmojiMsg == msg.itemType ) {
            // Your own emoji keeps revoke within two minutes of sending; copy is hidden for it.
            if (System.currentTimeMillis() - msg.imMsg.time > 120000) {
                popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE
            }
           popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg1)
           popView.findViewById<TextView>(R.id.popup_window_label1).visibility = View.GONE
        }else if ((P2PItemType.leftgiftdonte == msg.itemType) || (P2PItemType.rightgiftdonte == msg.itemType)) {
           popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg1)
           popView.findViewById<TextView>(R.id.popup_window_label1).visibility = View.GONE
           popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE
        } else if ((P2PItemType.giftinform == msg.itemType)) {
           popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg1)
           popView.findViewById<TextView>(R.id.popup_window_label1).visibility = View.GONE
           popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE

        } else if ((P2PItemType.systeminform == msg.itemType)) {
           popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg1)
           popView.findViewById<TextView>(R.id.popup_window_label1).visibility = View.GONE
           popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE
        } else if ((P2PItemType.leftavchat == msg.itemType) || (P2PItemType.rightgiftdonte == msg.itemType)) {
           popView.findViewById<LinearLayout>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg1)
           popView.findViewById<TextView>(R.id.popup_window_label1).visibility = View.GONE
           popView.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE
        }


        // Sizes the popup to its content; touches outside it are passed to the popup, which is how
        // it gets dismissed.
        popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)


        popupWindow?.isOutsideTouchable = true


        // Compares the pressed view's top with the list's top on screen. When the view starts
        // inside the list, its height is added to the upward offset, so the popup sits 45dp above
        // the view's top instead of below it.
        val location = IntArray(2)
        view?.getLocationOnScreen(location)
        val postionY = location[1]


        findViewById<P2PRecyclerView>(R.id.msgRecyclerView).getLocationOnScreen(location)
        val vlistview = location[1]
        // DISPLAY
        var height = R.dimen.dp45.toDimenInt()

        if (postionY >= vlistview) {
            height += if (view != null) view.height else 0
        }
        // Emoji rows you sent shift the popup right by a quarter of the view's width when the row
        // is older than 12000 ms.
        if (msg.itemType == P2PItemType.rightDiyEmojiMsg && System.currentTimeMillis() - msg.time > 12000) {
            popupWindow?.showAsDropDown(view, (if (view != null) view.width else 0) / 4, -height)
        } else {
            popupWindow?.showAsDropDown(view, 0, -height)
        }
    }

    /**
     * Dismisses and forgets the current popup so the host can close it from outside; safe to call
     * with none open.
     */
    fun clearPopupWindow() {
        if (popupWindow != null) {
            popupWindow?.dismiss()
            popupWindow = null
        }
    }
}
