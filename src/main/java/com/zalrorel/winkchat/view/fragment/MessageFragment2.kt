/*
 * Builds the message tab's conversation list from the IM SDK's recent contacts, adds
 * friend-request and follow entries to it, and shows it under a header of shortcut rows. Full
 * reloads (updateData, run after login or on resume when have_new_msg is set) and live updates
 * (messageObserver) both go through updateTalkedList, which turns each RecentContact into a
 * ChatRecord in listData, removes duplicates, sorts newest first and refreshes the view. Contacts
 * with no locally cached user info are fetched in one batch, and queryUserInfoBackCall fills in
 * their names and avatars afterwards. Follow records (customType 1) come from requestFollow and
 * are carried over each full reload. When opened with FROM_AUDIO_PAGE, item clicks go to a Bundle
 * listener and the audio room lookup is skipped.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.rxBus
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.AttentBean
import com.zalrorel.winkchat.model.beans.ChatRecord
import com.zalrorel.winkchat.model.beans.PushUserBean
import com.zalrorel.winkchat.model.beans.UserInfoEx
import com.zalrorel.winkchat.model.extension.AlertAttachment
import com.zalrorel.winkchat.model.extension.BeUnlockedAttachment
import com.zalrorel.winkchat.model.extension.CPBreakUpAttachment
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.model.extension.CallInfoAttachment
import com.zalrorel.winkchat.model.extension.CommentAwardAttachment
import com.zalrorel.winkchat.model.extension.FeedLikedAttachment
import com.zalrorel.winkchat.model.extension.FollowAttachment
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.model.extension.GiftReceiptAttachment
import com.zalrorel.winkchat.model.extension.GiveVipAttachment
import com.zalrorel.winkchat.model.extension.InviteAwardAttachment
import com.zalrorel.winkchat.model.extension.MutualLikedAttachment
import com.zalrorel.winkchat.model.extension.RedpacketAttachment
import com.zalrorel.winkchat.model.extension.ReplyCommentAwardAttachment
import com.zalrorel.winkchat.model.extension.RoomInviteAttachment
import com.zalrorel.winkchat.model.extension.SecuritieAttachment
import com.zalrorel.winkchat.model.extension.SysNotifyRoomAttachment
import com.zalrorel.winkchat.model.extension.SystemDiscountMsgAttachment
import com.zalrorel.winkchat.model.extension.SystemLikedAttachment
import com.zalrorel.winkchat.model.extension.SystemMsgAttachment
import com.zalrorel.winkchat.model.extension.SystemUserInformAttachment
import com.zalrorel.winkchat.model.extension.SystemUserSuggestedAttachment
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.get
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.clickJump
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.adapter.MessageAdapter
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.model.AddFriendNotify
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.SystemMessageService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.SystemMessage
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import kotlinx.android.synthetic.main.fragment_message2.*

class MessageFragment2 : NewBaseFragment(), UserManager.LoginStateListener {

    // Set through audioPageItemClickListener. It receives the chat arguments built in initRv, but
    // only when the fragment was opened from the audio page.
    private var listener:  ((Bundle) -> Unit)? = null

    // Count of AttentBean events seen since the friend-request row was last tapped. The gz_number
    // badge shows this value.
    var gzRed = 0
    // Holds the latest result of queryRecentContacts, with null entries removed, and feeds the
    // full rebuild in updateData.
    val list = ArrayList<RecentContact>()
    // The same list instance is passed to MessageAdapter, so every change here must be followed by
    // notifyDataSetChanged to reach the screen.
    val listData = kotlin.collections.ArrayList<ChatRecord>()
    // Index 0 is the likes count view and index 1 is the comment count view, both taken from the
    // header.
    val numViews = kotlin.collections.ArrayList<TextView>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_message2
    }

    // Starts listening for recent-contact changes at once. The matching unregister happens in
    // onDestroyView, and the login listener registered here is removed in onDestroy.
    override fun initView(rootView: View) {
        super.initView(rootView)
        val service = NIMClient.getService(MsgServiceObserve::class.java)
        service.observeRecentContact(messageObserver, true)

        // When embedded in the audio page, an empty click handler stops taps on the root view from
        // reaching views behind it. The padding and background are also swapped for that host.
        if (arguments?.getBoolean(FROM_AUDIO_PAGE, false) == true) {
            rootView.click { }
            rootView.setPadding(0, 0, 0, 0)
            rootView.setBackgroundResource(R.drawable.audio_msg_fragment_bg)
        }

        search_btn.clickJump(jumpArg = "search")

        // If the user is not logged in yet, nothing loads now; onLoginStateChange runs updateData
        // and refreshFollowMsg once login completes.
        UserManager.getInstance().registerListener(this)
        initRv()
    }

    /**
     * Opens, on a click of this view, the screen named by jumpArg: search, likes (messageHeart),
     * comments (messageComment) or the chat partners (messageLike).
     */
    private fun View.clickJump(isAddSingleTopFlag: Boolean = true, jumpArg: String) {
        setOnClickListener(when (jumpArg) {
            "search" -> MessageFragment2SearchClickJumpListener(this, 0, 500, this, isAddSingleTopFlag, this@MessageFragment2)
            "messageHeart" -> MessageFragment2LikedClickJumpListener(this, 0, 500, this, isAddSingleTopFlag)
            "messageComment" -> MessageFragment2CommentClickJumpListener(this, 0, 500, this, isAddSingleTopFlag)
            else -> MessageFragment2TalkedListClickJumpListener(this, 0, 500, this, isAddSingleTopFlag, this@MessageFragment2)
        })
    }

    /**
     * Opens at once the screen named by jumpArg: "messageFr", the follows and fans.
     */
    private fun jumpNextSimpleClick(jumpArg: String) {
        // The listener is built and its onClick called directly, so the follows and fans screen
        // opens without waiting for a real click. Any jumpArg other than "messageFr" does nothing.
        if (jumpArg == "messageFr") MessageFragment2FollowAndFansClickListener(requireView(), 0, 0, this, requireView()).onClick(requireView())
    }

    fun audioPageItemClickListener(listener:  (Bundle) -> Unit) {
        this.listener = listener
    }

    // Fills in the records that were queued in fristuserList. Every record whose contactId matches
    // a returned account gets that account's avatar and name, then the list is redrawn. Failures
    // and exceptions are ignored, which leaves the placeholder nick (fromNick or the contact id)
    // in place.
    private val queryUserInfoBackCall = object : RequestCallback<List<NimUserInfo>> {
        override fun onSuccess(param: List<NimUserInfo>?) {
            param ?: return
            for (userInfo in param) {
                listData.filter { it.contactId == userInfo.account }.forEach {
                    it.avater = userInfo.avatar
                    it.chaterNick = userInfo.name
                }
            }
            msgRecyclerView?.notifyDataSetChanged()
        }

        override fun onFailed(code: Int) {
        }

        override fun onException(exception: Throwable?) {
        }
    }


    private fun initRv() {
        // The adapter only gets a callback when the fragment was opened from the audio page. The
        // callback copies the intent's chat extras into a Bundle for the listener. is_online is
        // copied only if the intent has it, and roomId falls back to 0.
        val adapter1 = MessageAdapter(this, listData, if (arguments?.getBoolean(FROM_AUDIO_PAGE, false) == true) { { intent: Intent ->
            listener?.let {
                it.invoke(Bundle().apply {
                    putString("sessionId", intent.getStringExtra("sessionId"))
                    putString("sessionName", intent.getStringExtra("sessionName"))
                    if (intent.hasExtra("is_online")) {
                        putString("is_online", intent.getStringExtra("is_online"))
                    }
                    putInt("roomId", intent.getIntExtra("roomId", 0))
                })
            }
        } } else null)
        //添加头部，赞
        val zanView = View.inflate(context, R.layout.session_scroll_heard, null)
        //赞
        val message_zan_layout = zanView.findViewById(R.id.message_zan_layout) as RelativeLayout
        message_zan_layout.clickJump(jumpArg = "messageHeart")
        //好友申请
        val message_apply_layout = zanView.findViewById(R.id.message_apply_layout) as RelativeLayout
        // Tapping the friend-request row resets the badge counter and hides the badge before the
        // unread totals are refreshed and the follows and fans screen opens.
        message_apply_layout.click {
            gzRed = 0
            zanView.findViewById<TextView>(R.id.gz_number).text = ""
            zanView.findViewById<TextView>(R.id.gz_number).visibility = View.GONE
            YxUtil.getInstance().refreshMsgNum()
            jumpNextSimpleClick("messageFr")
        }
        //评论
        val message_comment_lauout = zanView.findViewById(R.id.message_comment_lauout) as RelativeLayout
        message_comment_lauout.clickJump(jumpArg = "messageComment")
        //Like
        val message_like_layout = zanView.findViewById(R.id.message_like_layout) as RelativeLayout
        message_like_layout.clickJump(jumpArg = "messageLike")



        // Each AttentBean posted on the bus raises the badge count by one. For example, three
        // events after the last tap show "3".
        rxBus<AttentBean> {
            gzRed++
            zanView.findViewById<TextView>(R.id.gz_number).text = "$gzRed"
            zanView.findViewById<TextView>(R.id.gz_number).visibility = View.VISIBLE
        }

        // Cleared first so that running initRv again replaces the two count views instead of
        // appending more.
        numViews.clear()
        numViews.add(zanView.findViewById<TextView>(R.id.message_zan_num))
        numViews.add(zanView.findViewById<TextView>(R.id.message_comment_num))

        adapter1.addHeadView(zanView)
        msgRecyclerView.adapter = adapter1;
        // Pull-to-refresh is turned off, so the list only updates through the SDK callbacks and
        // the reload paths.
        msgRecyclerView
                .getRefreshLayout().setEnabled(false)

        val instance = UserManager.getInstance()
        if (instance.isLogin) {
            updateData()
        }
    }

    override fun onDestroyView() {
        // Must use the same observer instance that initView registered, or the SDK keeps calling
        // into a view that no longer exists.
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(messageObserver, false)
        super.onDestroyView()
    }
    // Live updates from the SDK are merged with isNewAdd set to true. Contacts that changed move
    // to the top, and records that are not in the update stay where they are.
    val messageObserver = Observer<List<RecentContact>> { recentContacts ->
        recentContacts ?: return@Observer
        val list = recentContacts.filterNotNull()

        updateTalkedList(list, true)

        msgRecyclerView?.notifyDataSetChanged()
        YxUtil.getInstance().refreshMsgNum()
    }

    // Handles friend system messages on the main thread. For a verify request, an existing
    // add-friend record from the same account is moved to the front with its unread count raised
    // by one, and the duplicate system message is deleted. Otherwise a new record with unread
    // count 1 is inserted at the front. Agree and reject events only delete the system message.
    fun showFriendMsg(attachData: AddFriendNotify, message: SystemMessage) {
        if (!isAlive()) return
        main {
            val fristuserList = ArrayList<String>()
            if (attachData.event == AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST) {//好友申请
                var found = false
                for (index in listData.indices) {
                    if (listData[index].isAddFriend) {
                        if (TextUtils.equals(listData[index].contactId, message.fromAccount)) {
                            //如果已经加过了
                            val remove = listData.removeAt(index)
                            remove.unreadCount = remove.unreadCount + 1
                            listData.add(0, remove)
                            NIMClient.getService(SystemMessageService::class.java).deleteSystemMessage(message.messageId)
                            found = true
                            break
                        }
                    }
                }
                if (!found) {
                    val gson = Gson()
                    val record = ChatRecord()
                    record.chaterNick = message.fromAccount
                    record.isAddFriend = true

                    record.unreadCount = 1
                    record.contactId = message.fromAccount
                    record.content = message.content
                    record.setTime(message.time)

                    // If the sender's info is not cached locally, the account id stays as the nick
                    // and the account is queued for a batch fetch after the branch.
                    val userInfo: NimUserInfo? = NIMClient.getService(UserService::class.java).getUserInfo(message.fromAccount)
                    if (userInfo == null) {
                        record.chaterNick = message.fromAccount
                        fristuserList.add(message.fromAccount)
                    } else {
                        record.avater = userInfo.avatar
                        record.chaterNick = userInfo.name
                        // Gson returns null for a null or empty extension string. In that case
                        // VIP, level, gender and effects keep the record's defaults.
                        val userInfoEx = gson.fromJson(userInfo.extension,UserInfoEx::class.java)
                        if (userInfoEx != null) {
                            record.isVip = userInfoEx.isVip
                            record.viplvl = userInfoEx.viplvl
                            record.gender = userInfo.genderEnum == GenderEnum.MALE
                            record.effect_ids = userInfoEx.effect_ids
                        }
                    }
                    listData.add(0, record)
                }
            } else if (attachData.event == AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND) {//已经成为好友
                NIMClient.getService(SystemMessageService::class.java).deleteSystemMessage(message.messageId)
            } else if (attachData.event == AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND) {
                NIMClient.getService(SystemMessageService::class.java).deleteSystemMessage(message.messageId)
            }
            if (fristuserList.size > 0) {
                NIMClient.getService(UserService::class.java).fetchUserInfo(fristuserList).setCallback(queryUserInfoBackCall)
            }
            msgRecyclerView?.notifyDataSetChanged()
            YxUtil.getInstance().refreshMsgNum()
        }
    }

    // Full reload. The query result replaces list, and updateTalkedList rebuilds listData from
    // scratch.
    private fun updateData() {

        val service = NIMClient.getService(MsgService::class.java);
        service.queryRecentContacts().setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
            override fun onResult(code: Int, recents: List<RecentContact>?, exception: Throwable?) {
                // The callback can arrive after the fragment is gone, so it stops before touching
                // list or the views.
                if (!isAlive()) return
                //如果联系人列表 返回值为null，就是最近没有人和我聊天
                list.clear()
                addAllNotNull(list, recents)
                updateTalkedList(list, false)
                msgRecyclerView?.notifyDataSetChanged()
            }
        })
    }

    // Merges recent contacts into listData. When isNewAdd is false, the list is cleared first and
    // rebuilt in query order. When it is true, matching records are updated and moved to the
    // front, and new ones are inserted at the front. In both modes the result is then deduplicated
    // by contactId and sorted newest first.
    private fun updateTalkedList(messages: List<RecentContact>, isNewAdd: Boolean) {
        val service = NIMClient.getService(MsgService::class.java)
        // Follow records (customType 1) are saved before a full rebuild clears the list, then put
        // back afterwards. On incremental updates nothing is saved because nothing is cleared.
        val  tagEn =  listData.filter { !isNewAdd && it.customType == 1 }
        if (!isNewAdd) {
            listData.clear()
            msgRecyclerView?.notifyDataSetChanged()
        }
        // The liveness check comes after the clear, so a full rebuild on a dead fragment leaves
        // the list empty.
        if (!isAlive()) return
        val fristuserList = ArrayList<String>()
        for (messageTip in messages) {
            if (MsgTypeEnum.text.value == messageTip.msgType.value && "" == messageTip.content) {
                //如果是文字消息，且消息内容为空，就删除该聊天
                service.deleteRecentContact(messageTip)
                continue
            }
            if (messageTip.fromAccount == UserManager.getInstance()?.userId) {
                // 本人发来的消息
                val lastMsg = service.queryLastMessage(messageTip.contactId, SessionTypeEnum.P2P)
                // A null extension value turns into the string "null", so a conversation is only
                // hidden when the value reads exactly "1". This check applies only when the
                // current user sent the last message.
                val hiddenFromSession = lastMsg?.remoteExtension?.get("hiddenFromSession")

                if (hiddenFromSession.toString() == "1") {
                    //如果是隐藏的消息，就过滤
                    continue
                }
            }
            // Stays true when no existing record matched. In that case a new ChatRecord is built
            // and added at the end of the loop body.
            var flag = true
            var record: ChatRecord? = null
            if (listData.size > 0) {
                for (index in listData.indices) {
                    if (listData[index] == null) continue
                    // Add-friend records are skipped when matching, so a friend request and a chat
                    // from the same account are kept as separate entries at this stage.
                    if (TextUtils.equals(listData[index].contactId, messageTip.contactId)
                        && !listData[index].isAddFriend) {
                        //如果该条记录是有的，就更新，没有就新建
                        if (isNewAdd) {
                            //如果是联系人发来的消息，就需要到最前面去
                            record = listData.removeAt(index)
                            if (record != null) listData.add(0, record)
                        } else {
                            // During a full rebuild, a match can only be a record added earlier in
                            // this same pass, so it is updated where it already sits.
                            record = listData[index]
                        }
                        flag = false
                        break
                    }
                }
            }
            if (flag) record = ChatRecord()

            record?.let {
                it.contactId = messageTip.contactId
                //设置未读消息条数
                it.unreadCount = messageTip.unreadCount
                //设置内容
                if (messageTip.msgType.value == MsgTypeEnum.avchat.value) {
                    it.content = getString(R.string.IM_MessageTypeChatVideo)
                } else {
                    it.content = messageTip.content

                }
                // A text message may carry a custom JSON payload. If that payload's type is
                // "avchat", the video-call label replaces the raw text, just as it does for real
                // avchat messages.
                if (messageTip.msgType == MsgTypeEnum.text) {
                    val jsonObject = YxManager.parseCustomTextMsg(messageTip.content)
                    if (jsonObject?.getString("type") == "avchat") {
                        it.content = getString(R.string.IM_MessageTypeChatVideo)
                    }
                }
                it.recentMessageId = messageTip.recentMessageId
                //设置时间
                it.setTime(messageTip.time)
                // Without locally cached info, the nick falls back from fromNick to the contact
                // id. For example, a null fromNick becomes "" and then the contact id. The content
                // stays the raw message content, because the attachment labels below are only
                // applied when info exists.
                val userInfo = NIMClient.getService(UserService::class.java).getUserInfo(messageTip.contactId)
                if (userInfo == null) {
                    var fromNick = messageTip.fromNick
                    if (fromNick == null) {
                        fromNick = ""
                    }
                    if (TextUtils.equals(fromNick, "")) {
                        fromNick = messageTip.contactId
                    }
                    it.chaterNick = fromNick
                    fristuserList.add(messageTip.contactId)
                } else {
                    it.avater = userInfo.avatar
                    // Accounts whose name equals either of these two fixed names are labelled with
                    // the generic system-message title instead.
                    if (TextUtils.equals(userInfo.name, "WinkChat") || TextUtils.equals(userInfo.name, "Cue")) {
                        it.chaterNick = toText(R.string.IM_SystemMessage)
                    } else {
                        it.chaterNick = userInfo.name
                    }
                    // A null extension clears isVip and is_official, so a record reused from an
                    // earlier pass does not keep stale flags.
                    val userInfoEx = Gson().fromJson(userInfo.extension,UserInfoEx::class.java)
                    if (userInfoEx != null) {
                        it.isVip = userInfoEx.isVip
                        it.is_official = userInfoEx.is_official
                        it.viplvl = userInfoEx.viplvl
                        it.effect_ids = userInfoEx.effect_ids
                        it.gender = userInfo.genderEnum == GenderEnum.MALE
                    } else {
                        it.isVip = false
                        it.is_official = false
                    }
                    // Custom messages with a parsed attachment get their preview text from the
                    // attachment type. Many of these types also set isSystem so the adapter can
                    // treat them as system entries.
                    if(messageTip.msgType.value == MsgTypeEnum.custom.value && messageTip.attachment!=null){
                        val att = messageTip.attachment
                        if (att is  GiftPresenterAttachment){
                            it.chaterNick = userInfo.name
                            val instance = UserManager.getInstance()
                            // A null user id becomes "" and never equals a real fromAccount, so
                            // the accepted-gift text is shown in that case.
                            val userId = instance.userId ?: ""
                        if(userId == messageTip.fromAccount){
                            it.content = toText(R.string.IM_ReceiveGitfDonateMessage)
                        }else{
                            it.content = toText(R.string.IM_ReceiveGitfAcceptMessage)
                        }
                    }else if(att is  GiftReceiptAttachment){
                        it.chaterNick = toText(R.string.IM_GiftMessage)
                        it.content = toText(R.string.IM_ReceiveGitfMessage)

                        it.isSystem  = true
                    }else if(att is SystemMsgAttachment){//系统消息
                            it.content = att.content
                            it.isSystem  = true
                        }else if(att is SystemUserInformAttachment){//系统推荐信息
                            it.content = toText(R.string.IM_systemRecommendUserTip)
                            it.isSystem  = true
                        }else if(att is SystemDiscountMsgAttachment){//系统发来的营销信息
                            it.content = att.content
                        }else if(att is SystemLikedAttachment){
                            it.content = att.user.name + toText(R.string.IM_systemLikedUserTip)
                            it.isSystem  = true
                        }else if(att is SystemUserSuggestedAttachment){//系统推荐信息
                            it.content = String.format(toText(R.string.IM_ReceiveOneSisterOnlineTip),att.name)
                            it.isSystem  = true
                        }else if(att is CallInfoAttachment){
                            it.chaterNick = userInfo.name
                            it.content = toText(R.string.IM_MessageTypeChatVideo)
                        }else if(att is MutualLikedAttachment){//系统发来的互赞信息
                            it.chaterNick = userInfo.name
                            it.isMutual = true
                            it.content  = toText(R.string.IM_LikedEachOtherTip)
                        }else if (att is RedpacketAttachment){
                            it.content = att.txt
                        }else if (att is SecuritieAttachment){
                            it.content = toText(R.string.RedPacket_CouponExpire)
                            it.isSystem  = true
                        }else if (att is FeedLikedAttachment){
                            // Only feed type 1 gets the liked-feed label. Other feed types keep
                            // the raw content but are still marked as system entries.
                            if(att.feed.type==1) it.content = toText(R.string.Chat_FeedLikedDynumicLabel)
                            it.isSystem  = true
                        }else if (att is BeUnlockedAttachment){
                            it.content = getString(R.string.Public_SomeoneYourPhoto,messageTip.fromNick)
                            it.isSystem  = true
                        }else if (att is CommentAwardAttachment){
                            it.content = getString(R.string.IM_ReceiveComment_feed,messageTip.fromNick)
                            it.isSystem  = true
                        }else if (att is ReplyCommentAwardAttachment){
                            it.content = getString(R.string.IM_ReceiveComment_comment,messageTip.fromNick)
                            it.isSystem  = true
                        }else if (att is InviteAwardAttachment){
                            // The scene picks the award label. For example, scene 2 produces the
                            // team award text inside InviteAwardTitle. An unknown scene inserts an
                            // empty string.
                            it.content = getString(R.string.InviteAwardTitle,when(att.scene){
                                1-> getString(R.string.IM_InviteAward_oneInvite)
                                2-> getString(R.string.Live_TeamAward)
                                3-> getString(R.string.IM_InviteAward_oneAward)
                                4-> getString(R.string.Live_TeamRechargeAward)
                                else -> ""
                            })
                            it.isSystem  = true
                        }else if (att is GiveVipAttachment){
                            it.content = att.data!!.title
                        }else if (att is RoomInviteAttachment){
                            it.content = getString(R.string.Live_VoiceChatInvitation)
                        }else if (att is SysNotifyRoomAttachment){
                            it.content = toText(R.string.Live_established_imMsg).format(att.user?.name)
                            it.isSystem  = true
                        }else if (att is CPInviteAttachment){
                            it.content = att.data?.txt ?: ""
                        }else if (att is CPBreakUpAttachment){
                            it.content = att.data?.txt ?: ""
                        }else if (att is AlertAttachment){
                            it.content = att.title
                        }else if (att is FollowAttachment){
                            it.content = getString(R.string.UserInfo_FollowedEachOtherTip,att.user?.name)
                        }else {
                            //防止添加了新的不识别的消息类型
                                Log.d("List-unknown", messageTip.attachment.toJson(false))
                                it.chaterNick = userInfo.name
                                it.content = toText(R.string.IM_MessageTypeUnknow)
                            }
                    }else{
                        // A custom message whose attachment did not parse is logged with its raw
                        // content and shown as unknown.
                        if(messageTip.msgType.value == MsgTypeEnum.custom.value){
                            ("unParseMsg:"+messageTip.content+"}").e(this@MessageFragment2.javaClass.simpleName)
                            it.chaterNick = userInfo.name
                            it.content = toText(R.string.IM_MessageTypeUnknow)
                        }
                        else if(messageTip.msgType.value == MsgTypeEnum.tip.value){
                            it.chaterNick  = userInfo.name
                            // Tip messages take their text from the stored message with the same
                            // uuid. The content changes only when exactly one message is found;
                            // otherwise the recent contact's own content is kept.
                            val queryMessageList = service.queryMessageListByUuidBlock(arrayListOf(messageTip.recentMessageId))
                            if(nullSize(queryMessageList) == 1){
                                val get = queryMessageList[0]
                                it.content = get.content
                            }
                        }
                    }
                }
                // Only new records are inserted here; matched records were already placed or moved
                // above. Live updates go to the front and full rebuilds append in query order.
                if (flag) {
                    if (isNewAdd) {//是新聊天对象就添加到首位
                        listData.add(0, it)
                    } else {//否则还是添加到最后一位
                        listData.add(it)
                    }
                }
            }?:return
        }

        // All contacts without cached info are fetched in one request. queryUserInfoBackCall
        // updates their records once the data arrives.
        if (fristuserList.size > 0) {
            //获取对方信息
            NIMClient.getService(UserService::class.java).fetchUserInfo(fristuserList).setCallback(queryUserInfoBackCall)
        }
        for (chatRecord in tagEn) {
            // Each saved follow record is inserted at the front. Their final position is still
            // decided by the sort below.
            listData.add(0, chatRecord ?: continue)
        }
        //重复chartId只显示一次
        val repeatId = HashMap<String, Int>()
        for (chatRecord in listData) {
            if (repeatId.containsKey(chatRecord.contactId)) {
                repeatId[chatRecord.contactId] = repeatId[chatRecord.contactId]!! + 1
            } else {
                repeatId[chatRecord.contactId] = 1
            }
        }
        val newList = ArrayList<ChatRecord>()
        for (chatRecord in listData) {
            if (repeatId[chatRecord.contactId] == 1 || repeatId[chatRecord.contactId]!! > 1
                && chatRecord.customType == 0) newList.add(chatRecord)
        }
        //排序
        val sort = newList.sortedBy { -it.timeMillis }
        // The list is cleared and the view notified before the sorted records are added back, so
        // the adapter never sees the old and new contents mixed.
        listData.clear()
        msgRecyclerView?.notifyDataSetChanged()

        listData.addAll(sort)
        msgRecyclerView?.notifyDataSetChanged()

        // Room ids for each contact are only looked up outside the audio page.
        if (arguments == null || !(arguments?.getBoolean(FROM_AUDIO_PAGE, false) == true)) {
            refreshUsersAudioRoomInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        val service = NIMClient.getService(MsgService::class.java)
        // While the list is visible, the SDK's chatting account for P2P is set to "all"; onPause
        // sets it back to none.
        service.setChattingAccount("all", SessionTypeEnum.P2P)
        // have_new_msg is a static flag that triggers one full reload here. It is then cleared on
        // resume and again on pause.
        if (have_new_msg) {
            updateData()
        }
        have_new_msg = false
        // The unread counts returned by this request are handed to
        // MessageFragment2UnreadCountNetResult, then the app's message totals are recalculated.
        iPost.unreadCount("[1,3]").get(this){
            it?.run {
                MessageFragment2UnreadCountNetResult(null, this@MessageFragment2, this@MessageFragment2).onSuccess(this)
                YxUtil.getInstance().refreshMsgNum()
            }
        }
    }

    // Rebuilds follow records from the cached "follows" array. Blacklisted users are first removed
    // from the local copy and from the cache, and only the remaining users are sent in the
    // peer-state request.
    private fun refreshFollowMsg() {
        val followlist = CacheManager.getArray("follows", PushUserBean::class.java)
        val e = followlist?.toMutableList()
        if(nullSize(e)>0){
            val iterator = e!!.iterator()
            while (iterator.hasNext()){
                val next = iterator.next()
                if(NIMClient.getService(FriendService::class.java).isInBlackList(next.user?.id)){
                    removeAddFriendedChatRecordBySp(next.user?.id)
                    iterator.remove()
                }
            }

            iPost.rxGetFollowPeerState(e.map { it.user?.id }.toJson()).get(this){
                // When the peer-state request's callback runs, each remaining follow is passed to
                // requestFollow, which skips any contact already in the list.
                e.forEach { item ->
                    requestFollow(item)
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        have_new_msg = false
        NIMClient.getService(MsgService::class.java).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.P2P)
    }
    /**
     * 收到关注消息时更新
     */
    fun requestFollow(pushUserBean: PushUserBean?) {
        // Adds a follow notice at the top unless the list already has any record for that contact.
        // customType 1 lets full rebuilds keep it and lets deduplication drop it once a real chat
        // with the same contact exists.
        pushUserBean?.apply {
            if (!isAlive()) return
            val first = listData.firstOrNull { it.contactId == user?.id }
            if (first != null) return
            val chatRecord = ChatRecord()
            chatRecord.customType = 1
            chatRecord.messageId = 0
            chatRecord.contactId = user.id
            chatRecord.unreadCount = 0
            chatRecord.isAddFriend = true
            chatRecord.content = String.format(toText(R.string.IM_StardToFollowYou), pushUserBean.user.name)
            val userInfo = NIMClient.getService(UserService::class.java).getUserInfo(pushUserBean.user.id)
            // Without a cached avatar, the name and avatar come from the server. If that lookup
            // returns nothing, the name from the push payload is used.
            if (userInfo == null || TextUtils.isEmpty(userInfo.avatar)) {//本地没有头像信息
                iPost.rxGetUserInfo(pushUserBean.user?.id ?: "", "").get(this@MessageFragment2) {
                    if (it != null) {
                        //得到了头像信息
                        chatRecord.chaterNick = it.name
                        chatRecord.avater = it.avatar
                        // The record is only added while the view still exists, because this
                        // callback can run after the view is gone.
                        if (msgRecyclerView != null) {
                            listData.add(0, chatRecord)
                            msgRecyclerView?.notifyDataSetChanged()
                        }
                    } else {
                        chatRecord.chaterNick = pushUserBean.user.name
                        if (msgRecyclerView != null) {
                            listData.add(0, chatRecord)
                            msgRecyclerView?.notifyDataSetChanged()
                        }
                    }
                }
            } else {
                //得到了头像信息
                val userInfoEx = Gson().fromJson(userInfo.extension,UserInfoEx::class.java)
                chatRecord.chaterNick = userInfo.name
                chatRecord.avater = userInfo.avatar
                if (userInfoEx != null) {
                    chatRecord.isVip = userInfoEx.isVip
                    chatRecord.viplvl = userInfoEx.viplvl
                    chatRecord.gender = userInfo.genderEnum == GenderEnum.MALE
                    chatRecord.effect_ids = userInfoEx.effect_ids
                }
                //出来到 对话列表view
                if (msgRecyclerView != null) {
                    listData.add(0, chatRecord)
                    msgRecyclerView?.notifyDataSetChanged()
                }
            }
        }
    }

    // Removes every cached follow entry for the contact. The cache is rewritten only when
    // something was actually removed, and an empty or missing cache returns early.
    fun removeAddFriendedChatRecordBySp(contactId: String?) {
        main {
            val follows = CacheManager.getArray("follows", PushUserBean::class.java)?.toMutableList() ?: return@main
            if (follows.removeAll { it.user?.id == contactId }) {
                CacheManager.putArray("follows", follows)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UserManager.getInstance().unregisterListener(this)
    }

    // Loading waits for the LOGINED state, because both reloads depend on the signed-in account.
    override fun onLoginStateChange(loginState: UserManager.LoginState) {
        if (loginState == UserManager.LoginState.LOGINED) {
            updateData()
            refreshFollowMsg()
        }
    }

    // Sends every listed contact id as JSON and reads the result as a map keyed by contact id.
    // Contacts missing from the map get roomId 0, and an empty list skips the request entirely.
    fun refreshUsersAudioRoomInfo() {
        if (listData.isEmpty()) return
        main{
            val userIds = listData.map { it.contactId }
            val audioRoomIdFromUserId = iPost.getAudioRoomIdFromUserId(userIds.toJson())
            val checkAndGet = audioRoomIdFromUserId.checkAndGet()
            listData.forEach {
                it.roomId = checkAndGet[it.contactId] ?: 0
            }
            msgRecyclerView?.notifyDataSetChanged()
        }

    }

    // FROM_AUDIO_PAGE is the argument key read in initView, initRv and updateTalkedList.
    // have_new_msg is static, so code outside any instance can request a reload on the next
    // resume.
    companion object {
        const val FROM_AUDIO_PAGE = "from_audio_page"
        @JvmStatic
        var have_new_msg = false
    }
    }
