/*
 * Singleton chat layer for the current room, alive from getInstance until destroy.
 * enterRoomSuccess registers one NIM receive observer, and every message of the room's session
 * goes through receive. receive records the sender in userMap, then either builds a ChatMessage
 * for addMsg or hands notifications and events to dispatch. dispatch holds events in
 * roomEventCache until RoomInfoManager reports the room entered, then updates room state, adds
 * rows and calls RoomEventCallbacks. allMsg and waitMsg change in HandlerPool posts and in the
 * main-thread timer, and each change of shown rows is reported to the single list callback.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Pair
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.MyWalletActivity
import com.zalrorel.winkchat.view.audio.room.callback.MsgListChangeCallback
import com.zalrorel.winkchat.view.audio.room.callback.MsgSendCallback
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback
import com.zalrorel.winkchat.view.audio.room.callback.RoomFollowMsgCallback
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.DynamicExpressionBean
import com.zalrorel.winkchat.view.audio.room.model.FuDaiContent
import com.zalrorel.winkchat.view.audio.room.model.GifContent
import com.zalrorel.winkchat.view.audio.room.model.GiftContent
import com.zalrorel.winkchat.view.audio.room.model.GiftDonateContent
import com.zalrorel.winkchat.view.audio.room.model.ImageContent
import com.zalrorel.winkchat.view.audio.room.model.MemberInContent
import com.zalrorel.winkchat.view.audio.room.model.MessageContent
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent
import com.zalrorel.winkchat.view.audio.room.model.TextContent
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The room's chat: sends text, photos and the app's own messages into the NIM chat room, turns what
 * arrives into rows of the message list and into room events.
 *
 * On the wire a text message carries its sender as JSON under "userInfo" in the remote extension.
 * The app's own messages and the server's room events are custom messages whose attachment is a
 * RoomMsgAttachment: {"action", "data"} for the app's, {"type": AppRoomEvent code, "data"} for the
 * server's.
 *
 * Rows from others wait in a queue that a timer shows one by one; rows of this user show at once.
 */
class RoomMessageManager private constructor() {

    /** Latest known user info by id; the list draws senders from it. */
    val userMap = HashMap<String, UserInfo>()

    /** The rows the list shows. */
    val allMsg: MutableList<ChatMessage> = ArrayList()

    /**
     * Rows from others that arrived but are not shown yet. The timer drains them one per tick; the
     * next own row drains them all at once.
     */
    private val waitMsg = ArrayList<ChatMessage>()

    /** Runs while queued rows are shown one by one; null when the queue is empty. */
    var showMsgTimer: Disposable? = null
        private set

    /**
     * Milliseconds between two queued rows. It is read only when a timer starts, so a change takes
     * effect on the next run.
     */
    private var showMsgTimerDelay = DEFAULT_SHOW_DELAY

    private var msgListChangeCallback: MsgListChangeCallback? = null
    /**
     * Copy-on-write lists let a callback unregister while send or dispatch is iterating over them.
     */
    private val msgSendCallbacks = CopyOnWriteArrayList<MsgSendCallback>()
    private val roomEventCallbacks = CopyOnWriteArrayList<RoomEventCallback>()
    private var roomFollowMsgCallback: RoomFollowMsgCallback? = null

    /** Events that came before the room was entered, handled once it is. */
    private val roomEventCache = ArrayList<ChatRoomMessage>()

    /**
     * Stops repeated enterRoomSuccess calls from registering the observer twice.
     */
    private var observing = false

    /**
     * NIM delivers messages of every chat room; only those of the current room's session are
     * passed on, in arrival order.
     */
    private val receiveObserver = Observer<List<ChatRoomMessage>> { messages ->
        messages.filter { it.sessionId == roomId() }.forEach { receive(it) }
    }

    /**
     * Reads the room id on every call, so filtering follows whichever room RoomInfoManager holds
     * now.
     */
    private fun roomId() = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid?.toString() ?: ""

    private fun me(): UserInfo? = UserManager.getInstance().userInfo

    fun registerMsgListChangeCallback(callback: MsgListChangeCallback) {
        // Only one list callback exists at a time; registering replaces the previous one.
        msgListChangeCallback = callback
    }

    fun unregisterMsgListChangeCallback() {
        msgListChangeCallback = null
    }

    fun registerMsgSendCallback(callback: MsgSendCallback) {
        if (!msgSendCallbacks.contains(callback)) msgSendCallbacks.add(callback)
    }

    fun unregisterMsgSendCallback(callback: MsgSendCallback) {
        msgSendCallbacks.remove(callback)
    }

    fun registerRoomEventCallback(callback: RoomEventCallback) {
        if (!roomEventCallbacks.contains(callback)) roomEventCallbacks.add(callback)
    }

    fun unregisterRoomEventCallback(callback: RoomEventCallback) {
        roomEventCallbacks.remove(callback)
    }

    fun setRoomFollowMsgCallback(callback: RoomFollowMsgCallback?) {
        roomFollowMsgCallback = callback
    }

    /**
     * Starts listening to the chat room, greets with the room's announcement and, when this user
     * does not follow the owner yet, asks to follow after FOLLOW_DELAY.
     */
    fun enterRoomSuccess() {
        // Registers with true only once; destroy unregisters with false.
        if (!observing) {
            NIMClient.getService(ChatRoomServiceObserver::class.java).observeReceiveMessage(receiveObserver, true)
            observing = true
        }
        val room = RoomInfoManager.getInstance()?.chatRoomInfo ?: return
        // The announcement row has no sender, so addMsg shows it at once.
        if (!room.announcement.isNullOrEmpty()) {
            addMsg(ChatMessage(null, false).apply { setMessage(MessageType.NOTICE, NoticeContent(room.announcement)) })
        }
        val owner = room.user ?: return
        // Guests and the owner never get the follow prompt.
        if (UserManager.getInstance().isLogin && !UserManager.getInstance().isMe(owner.id) && owner.follow_state == 0) {
            // Posted under FOLLOW_TAG so destroy can cancel it. The check inside drops the prompt
            // if this manager was replaced during the 30,000 ms wait.
            HandlerPool.postDelayed(FOLLOW_DELAY, FOLLOW_TAG) {
                if (instance === this) roomFollowMsgCallback?.showFollowMsg(owner)
            }
        }
    }

    /** Handles the events that came while the room was being entered, in their order. */
    fun handlerRoomEventCache() {
        // Copies and clears before replaying, so an event that dispatch caches again is kept for a
        // later call instead of looping here.
        val cached = ArrayList(roomEventCache)
        roomEventCache.clear()
        cached.forEach { receive(it) }
    }

    fun sendTextMsg(text: String) {
        // Without the user's info nothing is sent.
        val me = me() ?: return
        val message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId(), text)
        message.remoteExtension = senderExtension(me)
        // The own row is added before sending, so it shows even if the send fails; a failure only
        // reaches MsgSendCallbacks.
        addMsg(ChatMessage(me, true).apply { setMessage(MessageType.TEXT, TextContent(text)) })
        send(message)
    }

    fun sendImageMsg(file: File) {
        val me = me() ?: return
        val message = ChatRoomMessageBuilder.createChatRoomImageMessage(roomId(), file, file.name)
        message.remoteExtension = senderExtension(me)
        // Decoding bounds reads only the image size without loading pixels. An unreadable file
        // leaves width and height at -1.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        addMsg(ChatMessage(me, true).apply {
            setMessage(MessageType.IMAGE, ImageContent().also {
                // The local file is shown at both sizes.
                it.imgUrl = file.path
                it.imgUrlBig = file.path
                it.width = options.outWidth
                it.height = options.outHeight
            })
        })
        send(message)
    }

    /** Sends one of the app's own messages (a DiyBean) into the room. */
    fun sendDiyMsg(content: MessageContent) {
        // Unlike text and images, no local row is added. A missing user still sends, only without
        // the sender extension.
        val me = me()
        val message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId(), RoomMsgAttachment(JSON.toJSONString(content)))
        if (me != null) message.remoteExtension = senderExtension(me)
        send(message)
    }

    private fun send(message: ChatRoomMessage) {
        NIMClient.getService(ChatRoomService::class.java).sendMessage(message, false)
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(result: Void?) {
                    // Callbacks get Int.MAX_VALUE on success, -1 on an exception, and NIM's code
                    // on failure.
                    msgSendCallbacks.forEach { it.onSendMsgResult(Int.MAX_VALUE, message) }
                }

                override fun onFailed(code: Int) {
                    msgSendCallbacks.forEach { it.onSendMsgResult(code, message) }
                }

                override fun onException(exception: Throwable?) {
                    msgSendCallbacks.forEach { it.onSendMsgResult(-1, message) }
                }
            })
    }

    /**
     * The sender is serialised whole under userInfo so receivers can read it back into userMap;
     * the three levels also travel as separate keys.
     */
    private fun senderExtension(me: UserInfo): Map<String, Any> = mapOf(
        "userInfo" to Gson().toJson(me), "coinlv" to me.coinlv, "charmlv" to me.charmlv, "viplv" to me.viplvl
    )

    fun addGiftMsg(gift: GiftContent, from: UserInfo) {
        // Whether the sender is this user decides if the row skips the queue.
        addMsg(ChatMessage(from, UserManager.getInstance().isMe(from.id)).apply { setMessage(MessageType.GIFT, gift) })
    }

    fun addFudaiMsg(fudai: FuDaiContent, from: UserInfo) {
        addMsg(ChatMessage(from, UserManager.getInstance().isMe(from.id)).apply { setMessage(MessageType.FUDAI, fudai) })
    }

    /**
     * Rows of this user and notices show at once, together with any still queued; others wait for
     * the timer.
     */
    fun addMsg(message: ChatMessage) {
        // A guest entering builds a row with a null user, so it also shows at once.
        if (message.isSelf || message.userInfo == null) {
            HandlerPool.post {
                // Queued rows go in first, so the list keeps arrival order with this row last.
                allMsg.addAll(waitMsg)
                waitMsg.clear()
                allMsg.add(message)
                msgListChangeCallback?.onMsgListChange(allMsg)
            }
        } else {
            HandlerPool.post {
                waitMsg.add(message)
                // Starting does nothing while a timer runs; the timer stops itself on its first
                // empty tick.
                startShowMsgTimer()
            }
        }
    }

    fun removeMsg(type: MessageType) {
        // Removes the type from both the queue and the shown rows; the callback fires only when
        // shown rows changed.
        waitMsg.removeAll { it.type == type }
        if (allMsg.removeAll { it.type == type }) msgListChangeCallback?.onMsgListChange(allMsg)
    }

    fun setShowMsgTimerDelay(delay: Long) {
        showMsgTimerDelay = delay
    }

    private fun startShowMsgTimer() {
        // One timer at a time. It first fires after one delay, then shows one row per delay: at
        // 300 ms, five queued rows take 1.5 s.
        if (showMsgTimer != null) return
        showMsgTimer = Observable.interval(showMsgTimerDelay, showMsgTimerDelay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // An empty tick disposes the timer and clears the handle, so the next queued row
                // starts a fresh timer with the current delay.
                if (waitMsg.isEmpty()) {
                    showMsgTimer?.dispose()
                    showMsgTimer = null
                } else {
                    allMsg.add(waitMsg.removeAt(0))
                    msgListChangeCallback?.onMsgListChange(allMsg)
                }
            }
    }

    /** The newest info of the message's sender. */
    fun queryUserInfoByMessage(message: ChatMessage): UserInfo? {
        val user = message.userInfo ?: return null
        // Prefers the latest info received or edited for that id, otherwise the copy the row was
        // built with.
        return userMap[user.id] ?: user
    }

    /** Takes this user's edited profile into the rows already shown. */
    fun updateSelfUserInfo() {
        val me = me() ?: return
        // Rows keep the UserInfo they were built with. After the redraw, the edit shows wherever
        // the list reads senders through queryUserInfoByMessage.
        userMap[me.id] = me
        msgListChangeCallback?.onMsgListChange(allMsg)
    }

    /**
     * Adds the list row an event shows: a user entering, or an animated expression.
     */
    fun handlerMsg(type: AppRoomEvent, data: Pair<JSONObject, UserInfo>) {
        when (type) {
            AppRoomEvent.enter -> {
                // Entries flagged recovery add no row.
                if (data.first.getBooleanValue("recovery")) return
                // A missing user gives a guest row with an empty name and a null id.
                val user = data.first.getObject("user", UserInfo::class.java)
                val content = MemberInContent().apply {
                    userId = user?.id
                    nickName = user?.name ?: ""
                    isGuest = user == null
                }
                addMsg(ChatMessage(user, user != null && UserManager.getInstance().isMe(user.id)).apply {
                    setMessage(MessageType.MEMBER_IN, content)
                })
            }
            AppRoomEvent.expression -> {
                // An expression without a known sender or a data object adds nothing.
                val sender = data.second ?: return
                val expression = data.first.getJSONObject("data") ?: return
                val content = GifContent().apply {
                    gifUrl = expression.getString("gifUrl")
                    imgUrl = expression.getString("imageUrl")
                }
                addMsg(ChatMessage(sender, UserManager.getInstance().isMe(sender.id)).apply { setMessage(MessageType.GIF, content) })
            }
            else -> {
            }
        }
    }

    private fun receive(message: ChatRoomMessage) {
        // The sender is read back from the userInfo JSON that senderExtension wrote; a message
        // without it has a null sender.
        val sender = message.remoteExtension?.get("userInfo")?.let { Gson().fromJson(it.toString(), UserInfo::class.java) }
        // Every message refreshes its sender's entry, so later lookups show the newest profile.
        if (sender != null) userMap[sender.id] = sender
        when (message.msgType) {
            // Received rows are built as not being this user's, so they always go through the
            // queue.
            MsgTypeEnum.text -> addMsg(ChatMessage(sender, false).apply {
                extMap = message.remoteExtension
                setMessage(MessageType.TEXT, TextContent(message.content))
            })
            MsgTypeEnum.image -> {
                val image = message.attachment as? ImageAttachment ?: return
                addMsg(ChatMessage(sender, false).apply {
                    extMap = message.remoteExtension
                    setMessage(MessageType.IMAGE, ImageContent().also {
                        // The list shows the thumbnail when one exists; the full URL goes to the
                        // large view.
                        it.imgUrl = image.thumbUrl ?: image.url
                        it.imgUrlBig = image.url
                        it.width = image.width
                        it.height = image.height
                    })
                })
            }
            MsgTypeEnum.notification -> {
                val attachment = message.attachment as? ChatRoomNotificationAttachment ?: return
                // The notification type value becomes the event code. Data is null, so dispatch
                // adds no row for it.
                dispatch(message, attachment.type.value, attachment, null)
            }
            MsgTypeEnum.custom -> {
                // A custom message without an attachment is dropped.
                val json = JSON.parseObject(message.attachment?.toJson(false) ?: return)
                val action = json.getString("action")
                // No action means a server room event; an action means one of the app's own
                // messages.
                if (action == null) {
                    val data = json.getJSONObject("data") ?: JSONObject()
                    // A user inside data is preferred over the sender taken from the extension;
                    // missing data becomes an empty object.
                    dispatch(message, json.getIntValue("type"), null, Pair<JSONObject, UserInfo>(data, data.getObject("user", UserInfo::class.java) ?: sender))
                } else {
                    receiveDiy(message, action, json, sender)
                }
            }
            else -> {
            }
        }
    }

    private fun receiveDiy(message: ChatRoomMessage, action: String, json: JSONObject, sender: UserInfo?) {
        when (action) {
            "room.imShowGift" -> {
                val donate = json.getObject("data", GiftDonateContent::class.java) ?: return
                val gift = GiftContent().apply {
                    fromName = donate.fromName
                    fromId = donate.fromId
                    toName = donate.toName
                    // to arrives as a JSON string of a user; no recipient means the gift went to
                    // everyone.
                    to = donate.to?.let { JSON.parseObject(it, UserInfo::class.java) }
                    isAllMember = to == null
                    giftName = donate.giftName
                    giftNum = donate.num
                    giftImg = donate.giftImg
                }
                addMsg(ChatMessage(sender, false).apply { extMap = message.remoteExtension; setMessage(MessageType.GIFT, gift) })
            }
            "room.imShowLuckyBag" -> {
                val fudai = json.getObject("data", FuDaiContent::class.java) ?: return
                addMsg(ChatMessage(sender, false).apply { extMap = message.remoteExtension; setMessage(MessageType.FUDAI, fudai) })
            }
            // Expressions go through dispatch as an expression event. So they update room state,
            // wait in the cache before entry and reach RoomEventCallbacks like server events.
            DynamicExpressionBean.ACTION -> dispatch(message, AppRoomEvent.expression.value, null, Pair<JSONObject, UserInfo>(json, sender))
        }
    }

    /**
     * A room event updates the room's state first, then adds its row and reaches the screens.
     * Before the room is entered it waits in the cache.
     */
    private fun dispatch(message: ChatRoomMessage, code: Int, attachment: MsgAttachment?, data: Pair<JSONObject, UserInfo>?) {
        // With no RoomInfoManager the event is dropped, not cached.
        val roomInfoManager = RoomInfoManager.getInstance() ?: return
        if (!roomInfoManager.isEnterRoomSuccess) {
            // The whole message is kept, so handlerRoomEventCache can run it through receive
            // again.
            roomEventCache.add(message)
            return
        }
        // Room state changes before the row and the callbacks, so both see the updated state.
        roomInfoManager.handlerRoomEvent(code, attachment, data)
        val event = AppRoomEvent.typeOfValue(code)
        // Only events carrying JSON data can add rows; notifications pass null data.
        if (event != null && data != null) handlerMsg(event, data)
        roomEventCallbacks.forEach { it.onEvent(code, attachment, data) }
    }

    fun destroy() {
        if (observing) {
            // Unregisters the same observer object that was registered.
            NIMClient.getService(ChatRoomServiceObserver::class.java).observeReceiveMessage(receiveObserver, false)
            observing = false
        }
        // Cancels a follow prompt that is still waiting.
        HandlerPool.remove(FOLLOW_TAG)
        showMsgTimer?.dispose()
        showMsgTimer = null
        msgSendCallbacks.clear()
        roomEventCallbacks.clear()
        msgListChangeCallback = null
        roomFollowMsgCallback = null
        // allMsg, waitMsg, userMap and roomEventCache are not cleared. The next getInstance builds
        // a fresh manager with empty ones.
        if (instance === this) instance = null
    }

    /** The attachment of a custom room message: its JSON as sent. */
    class RoomMsgAttachment(private val json: String) : MsgAttachment {
        /**
         * The same JSON is returned whether or not it is for sending.
         */
        override fun toJson(send: Boolean): String = json
    }

    companion object {
        private const val DEFAULT_SHOW_DELAY = 300L
        private const val FOLLOW_DELAY = 30_000L
        private const val FOLLOW_TAG = "roomFollowMsg"

        /**
         * volatile, together with the synchronized second check in getInstance, so racing threads
         * get one manager.
         */
        @Volatile
        private var instance: RoomMessageManager? = null

        /**
         * Creates a manager when none is held, so a call after destroy gets a new, empty one.
         */
        @JvmStatic
        fun getInstance(): RoomMessageManager? {
            if (instance == null) {
                synchronized(RoomMessageManager::class.java) {
                    if (instance == null) instance = RoomMessageManager()
                }
            }
            return instance
        }

        /** Opens the coin shop from a room's game, so the user can buy coins and play on. */
        @JvmStatic
        fun coinTopUp(activity: BaseActivity, roomId: Int, uid: String) {
            activity.startActivity(Intent(activity, MyWalletActivity::class.java))
        }
    }
}
