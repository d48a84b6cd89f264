/*
 * Shows one peer-to-peer NIM session as a list of notification rows, and handles taps, long
 * presses and add-friend requests for it. initView reads the session id from the arguments, looks
 * up cached user info, wires an adapter to msgList and asks MsgService for up to 100 older
 * messages. That result and later incomingMessage batches both go through updateMessageList, which
 * turns each IMMessage into a Msg row by attachment class and reports the inserted range.
 * messageList keeps the raw SDK messages so a long-press delete can find them by uuid, and
 * curSelectIndex carries the pressed row from onLongClick to onClick. addFriendDialog is shared
 * with the accept and reject listeners, which dismiss and clear it.
 */
package com.zalrorel.winkchat.view.msg

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.AlertAttachment
import com.zalrorel.winkchat.model.extension.BeUnlockedAttachment
import com.zalrorel.winkchat.model.extension.CPBreakUpAttachment
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.model.extension.CommentAwardAttachment
import com.zalrorel.winkchat.model.extension.FeedLikedAttachment
import com.zalrorel.winkchat.model.extension.FollowAttachment
import com.zalrorel.winkchat.model.extension.GiftReceiptAttachment
import com.zalrorel.winkchat.model.extension.InviteAwardAttachment
import com.zalrorel.winkchat.model.extension.RedpacketAttachment
import com.zalrorel.winkchat.model.extension.ReplyCommentAwardAttachment
import com.zalrorel.winkchat.model.extension.SecuritieAttachment
import com.zalrorel.winkchat.model.extension.SysNotifyRoomAttachment
import com.zalrorel.winkchat.model.extension.SystemDiscountMsgAttachment
import com.zalrorel.winkchat.model.extension.SystemLikedAttachment
import com.zalrorel.winkchat.model.extension.SystemMsgAttachment
import com.zalrorel.winkchat.model.extension.SystemUserInformAttachment
import com.zalrorel.winkchat.model.extension.SystemUserSuggestedAttachment
import com.zalrorel.winkchat.model.http.retrofit.MyCallback
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.userinfo.UserVideoPlayActivity
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.alert.HomeRedPackageDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.zalrorel.winkchat.view.user.MyCouponActivity
import com.zalrorel.winkchat.view.user.MyWalletActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.friend.model.AddFriendNotify
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.SystemMessage
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import java.util.ArrayList

/**
 * The fragment is its own View.OnClickListener for the popup labels, and it is passed to the
 * adapter as the OnLongClickListener for rows.
 */
class SystemMsgFragment : NewBaseFragment(), View.OnClickListener, OnLongClickListener {
    /**
     * Argument keys that parseIntent reads. A missing key gives an empty string.
     */
    val SESSION_ID = "sessionId"
    val SESSION_NAME = "sessionName"
    /**
     * Empty until parseIntent runs. The message filter, the history query and the unread reset all
     * use it, so parseIntent must run before them.
     */
    private var sessionId = ""
    private var sessionName = ""

    /**
     * Raw SDK messages for every message of this session, including ones that produce no row (for
     * example empty text or non-text, non-custom types). Its indices therefore do not line up with
     * msgList, and lookups go by uuid.
     */
    private val messageList = ArrayList<IMMessage>()
    /**
     * The same list object is handed to the adapter, so every change to it must be followed by a
     * notify call on the adapter.
     */
    private var msgList = ArrayList<Msg>()
    private var fromAudioPage = false

    private lateinit var adapter: P2PMessageAdaper
    internal var popupWindow: PopupWindow? = null
    /**
     * Position of the row last long-pressed. onClick reads it, so the popup actions always act on
     * that row.
     */
    private var curSelectIndex = 0
    /**
     * Set only when parseIntent finds cached user info. Readers must check
     * ::userInfo.isInitialized first, or they throw.
     */
    internal lateinit var userInfo: NimUserInfo

    /**
     * Holds the last dialog opened from a red-packet claim, so onDestroyView can close it.
     */
    internal var homeRedPackageDialog: HomeRedPackageDialog? = null

    override fun onDestroyView() {
        // Closes a still-showing red-packet dialog before the view goes away, so it does not stay
        // on screen after the fragment's view is destroyed.
        if (homeRedPackageDialog != null) {
            if (homeRedPackageDialog!!.isShowing) homeRedPackageDialog?.dismiss()
        }
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_system_message
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Missing arguments or a missing key both give false.
        fromAudioPage = arguments?.getBoolean("from_audio_page", false) ?: false
        if (fromAudioPage) {
            // Setting a listener makes the root clickable, so taps on empty areas are consumed by
            // this fragment instead of reaching views beneath it. The handler only reports a null
            // view.
            rootView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                }
            })
            requireView().findViewById<FrameLayout>(R.id.title_fl)
                .setBackgroundResource(R.drawable.audio_msg_fragment_bg)
        }
        rootView.findViewById<ImageView>(R.id.navi_back)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    activity?.onBackPressed()
                }
            })
        // parseIntent may not find cached user info. Then userInfo stays unset and the adapter
        // gets an empty avatar.
        parseIntent()
        // The layout manager must be set before the adapter so the RecyclerView can lay out rows.
        val recyclerViewLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).layoutManager =
            recyclerViewLayoutManager

        // The item click callback switches on the id of the tapped view. For every handled id,
        // data must be the row's Msg, because each branch casts it, and a wrong type throws
        // ClassCastException.
        adapter = P2PMessageAdaper(
            requireContext(),
            msgList,
            object : OnBindingItemClickListener {
                override fun onClicked(view: View?, data: Any?) {
                    when (view?.id) {
                        // Text-bubble taps act only for two row types. A likedinform row opens the
                        // liker's profile when the attachment carries a user. An inviteaward row
                        // opens the wallet on page 1. Other row types do nothing.
                        R.id.left_text_layout -> {
                            var msg = data as Msg
                            if (msg.itemType.value == P2PItemType.likedinform.value) {
                                var sysLikedUserAtt = msg.customData as SystemLikedAttachment
                                if (sysLikedUserAtt.user != null) {

                                    var intent = UserInfoActivity.Builder()
                                        .setAccount(sysLikedUserAtt.user.id)
                                        .build(requireActivity())
                                    activity?.startActivity(intent)
                                    activity?.overridePendingTransition(
                                        R.anim.activity_of_left,
                                        R.anim.activity_0__100
                                    )

                                }
                            } else if (msg.itemType.value == P2PItemType.inviteaward.value) {
                                val intent =
                                    MyWalletActivity.Builder().setDefaultPage(1).build(requireContext())
                                startActivity(intent)
                            }
                        }
                        // Both the play and video icons open the player for the current user's id,
                        // with the gift's moment_id as the play id.
                        R.id.chat_gift_play_img, R.id.chat_gift_video_img -> {
                            val giftReceiptAttachment =
                                (data as Msg).customData as GiftReceiptAttachment
                            val intent = Intent(context, UserVideoPlayActivity::class.java)
                            intent.putExtra(
                                UserVideoPlayActivity.USER_ID,
                                UserManager.getInstance().userId
                            )
                            intent.putExtra(
                                UserVideoPlayActivity.PLAY_ID,
                                giftReceiptAttachment.moment_id.toString()
                            )
                            startActivity(intent)
                        }
                        // Plays the gift animation for the attachment's gift_id in the hosting
                        // activity.
                        R.id.chat_gift_gift_img -> {
                            val giftReceiptAttachment =
                                (data as Msg).customData as GiftReceiptAttachment
                            DialogGiftCenterShow.showSVGA(
                                activity as Activity?,
                                giftReceiptAttachment.gift_id
                            )
                        }
                        R.id.securitie_layout -> {
                            startActivity(
                                Intent(
                                    context,
                                    MyCouponActivity::class.java
                                )
                            )
                        }
                        // Claims a red packet by its pick_id. For example, pick_id 42 gives the
                        // body {"pick_id":42}.
                        R.id.redpacket_layout -> {
                            var attachment = (data as Msg).customData as RedpacketAttachment
                            var requestBodyJson =
                                "{\"pick_id\":" + attachment.pick_id + "}"
                            val iPostRequest = PostRequest.getPostRequest()
                            iPostRequest.getRedpacket(attachment.pick_id)
                                .enqueue(object : MyCallback<RedPackageInfo>() {
                                    // Ignores the JSON handed in and passes the body built from
                                    // pick_id to the base callback.
                                    override fun onSetRequestBodyJson(jsonString: String) {
                                        super.onSetRequestBodyJson(requestBodyJson)
                                    }

                                    override fun onSuccess(response: RedPackageInfo?) {
                                        // A null response or a detached page shows nothing. A
                                        // dialog is shown only when some diamonds were won.
                                        if (response != null && isAdded && response.money.diamonds > 0f) {
                                            homeRedPackageDialog =
                                                HomeRedPackageDialog(requireContext())
                                            homeRedPackageDialog?.show()
                                            // setData runs after show, with the same response that
                                            // passed the checks above.
                                            homeRedPackageDialog?.setData(response!!, requireContext())
                                        }
                                    }
                                })
                        }
                    }
                }
            },
            this
        )
        // The first element of the pair is always empty. The second is the peer's avatar, or empty
        // when parseIntent found no cached user info.
        adapter.setOtherUserIdAndPhotoUrl(Pair("", if (::userInfo.isInitialized) userInfo.avatar else ""))
        requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).adapter = adapter

        // A view keeps only one click listener, so this plain handler replaces the repeat-guarded
        // one set on navi_back above.
        requireView().findViewById<View>(R.id.navi_back).setOnClickListener {
            activity?.onBackPressed()
        }

        // Clearing first means the initial load starts from zero rows, so updateMessageList
        // reports the loaded rows as a range starting at 0.
        msgList.clear()
        // An empty message stamped with the current time serves as the anchor, so QUERY_OLD with a
        // limit of 100 fetches up to the 100 latest messages before now. The true flag asks for
        // ascending time order, so rows are appended oldest first.
        val anchor = MessageBuilder.createEmptyMessage(
            sessionId, SessionTypeEnum.P2P, System.currentTimeMillis()
        )
        NIMClient.getService(
            MsgService::class.java
        ).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 100, true)
            .setCallback(object : RequestCallbackWrapper<List<IMMessage?>?>() {
                // The result code and exception are not checked. A null or empty result simply
                // leaves the list empty.
                override fun onResult(code: Int, result: List<IMMessage?>?, exception: Throwable?) {
                    if (result != null && result.size > 0) {
                        updateMessageList(result!! as List<IMMessage>)
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Each time the page comes back to the front, the session's unread count is reset to zero.
        NIMClient.getService(MsgService::class.java).clearUnreadCount(
            sessionId,
            SessionTypeEnum.P2P
        )
    }

    private fun parseIntent() {
        // requireArguments throws when the fragment has no arguments. An absent key gives an empty
        // string.
        sessionId = requireArguments().getString(SESSION_ID, "")
        sessionName = requireArguments().getString(SESSION_NAME, "")
        if (sessionId != null) {
            val userService = NIMClient.getService(UserService::class.java)
            userService?.let {
                // Only a non-null cached result sets userInfo and replaces sessionName with the
                // user's name. Otherwise sessionName keeps the argument value and the title is
                // left untouched.
                val fetchUserInfoResult = userService.getUserInfo(sessionId)
                fetchUserInfoResult?.let {
                    userInfo = fetchUserInfoResult
                    sessionName = userInfo.name
                    refreshViewUserInfo()
                    if (userInfo != null) {
                        sessionName = userInfo.name
                        refreshViewUserInfo()
                    }
                }
            }
        }
    }

    private fun refreshViewUserInfo() {
        if (userInfo != null) {
            val textView = requireView().findViewById<TextView>(androidx.media.R.id.title)
            // This account gets the IM_GiftMessage string as its title instead of a name.
            if (userInfo.account == "bot-1") {
                textView.text = getString(R.string.IM_GiftMessage)
            } else {
                // Names over nine characters are cut to their first nine plus an ellipsis. For
                // example, "Alexandria" (10 characters) becomes "Alexandri...", while a
                // nine-character name is shown whole.
                if (sessionName.length > 9) {
                    textView.text = sessionName.substring(0, 9) + "..."
                } else {
                    textView.text = sessionName
                }
            }
        }
    }

    fun incomingMessage(messages: List<IMMessage>) {
        // Batches that arrive while isAlive is false are dropped rather than queued, so they
        // appear only after a reload.
        if (!isAlive) {
            return
        }
        updateMessageList(messages)
        // The message count is refreshed only after the batch has been added.
        YxUtil.getInstance().refreshMsgNum()
    }

    /**
     * Messages from another session are skipped. The rest of the batch is still added and
     * reported to the adapter.
     */
    private fun updateMessageList(messages: List<IMMessage>) {
        // The size before the batch marks where the inserted range starts.
        val oldsize = msgList.size
        for (i in messages.indices) {
            val message = messages.get(i)
            if (message.sessionId.equals(sessionId) == false) {
                continue
            }
            // Every message of this session is kept here, even if the branches below add no row
            // for it.
            messageList.add(message)
            // The row takes the SDK message's uuid, which the gift-name callback and the delete
            // action use to find it again.
            val msg = Msg(message.uuid, message, message.direct)

            msg.time = message.time
            // Custom messages are mapped by attachment class. The first matching branch sets the
            // row type and payload and appends the row.
            if (message.msgType == MsgTypeEnum.custom) {

                // The sender name comes from the user cache when it is present. Otherwise an async
                // fetch is started, and the message's nick is used meanwhile.
                if (message.attachment is GiftReceiptAttachment) {
                    var giftAtt = (message.attachment) as GiftReceiptAttachment

                    val nimUserInfo = NIMClient.getService(UserService::class.java)
                        .getUserInfo(giftAtt.from_id)
                    nimUserInfo?.let {
                        giftAtt.from_name = it.name
                    } ?: run {
                        var accounts = ArrayList<String>()
                        accounts.add(giftAtt.from_id)
                        // The uuid is captured, not an index, because rows may be inserted or
                        // deleted before the fetch returns.
                        val msgId = msg.uuid
                        NIMClient.getService(UserService::class.java).fetchUserInfo(accounts)
                            .setCallback(object : RequestCallback<List<NimUserInfo?>> {
                                override fun onSuccess(param: List<NimUserInfo?>?) {
                                    if (param != null && param!!.size > 0) {
                                        var info = param!!.get(0)
                                        if (info != null) {
                                            // Only the first row with that uuid is updated. If the
                                            // row was deleted meanwhile, nothing matches, but the
                                            // adapter is still fully refreshed.
                                            for (j in 0 until msgList.size) {
                                                if (msgList.get(j).uuid.equals(msgId)) {
                                                    val msg = msgList.get(j)
                                                    val msgAttachment =
                                                        msg.customData as GiftReceiptAttachment
                                                    msgAttachment.from_name = info.name
                                                    break
                                                }
                                            }
                                            // The whole list is redrawn, since the updated row's
                                            // position is not tracked.
                                            adapter.notifyDataSetChanged()
                                        }
                                    }
                                }

                                override fun onFailed(code: Int) {
                                    Log.d("SessionActivity", "onFailed: " + code)
                                }

                                override fun onException(exception: Throwable?) {}
                            })
                        // This runs before the fetch completes, so the nick shows until the
                        // callback overwrites from_name on the same attachment object.
                        giftAtt.from_name = message.getFromNick()
                    }
                    msg.itemType = P2PItemType.giftinform
                    msg.customData = giftAtt
                    msgList.add(msg)

                } else if (message.attachment is SystemMsgAttachment) {
                    var attachment = (message.attachment) as SystemMsgAttachment
                    // System notices copy their title and body onto the row for display.
                    msg.title = attachment.title
                    msg.showContent = attachment.content
                    msg.itemType = P2PItemType.systeminform
                    msg.customData = attachment
                    msgList.add(msg)
                } else if (message.attachment is SystemUserInformAttachment) {
                    msg.itemType = P2PItemType.newuserinform
                    msg.customData = message.attachment as SystemUserInformAttachment
                    msgList.add(msg)
                } else if (message.attachment is SystemUserSuggestedAttachment) {
                    msg.itemType = P2PItemType.newusersuggested
                    msg.customData = message.attachment as SystemUserSuggestedAttachment
                    msgList.add(msg)
                } else if (message.attachment is SystemDiscountMsgAttachment) {
                    var discountMsgAttachment =
                        (message.attachment) as SystemDiscountMsgAttachment
                    msg.title = discountMsgAttachment.title
                    msg.showContent = discountMsgAttachment.content
                    msg.customData = discountMsgAttachment
                    msg.itemType = P2PItemType.systeminform
                    msgList.add(msg)
                } else if (message.attachment is SystemLikedAttachment) {
                    var sysLikedUserAtt = (message.attachment) as SystemLikedAttachment
                    // The liker's name is wrapped in font markup, followed by the tip text. A
                    // missing user gives empty markup plus the tip. For example, a user named
                    // "Ann" gives "<font color='blue'>Ann</font>" followed by the tip string.
                    var itemMsg = String.format(
                        "<font color='blue'>%s</font>%s",
                        sysLikedUserAtt.user?.name ?: "",
                        resources.getString(R.string.IM_systemLikedUserTip)
                    )
                    msg.showContent = itemMsg
                    msg.itemType = P2PItemType.likedinform
                    msg.customData = sysLikedUserAtt
                    msgList.add(msg)
                } else if (message.attachment is RedpacketAttachment) {
                    // Red-packet rows get a fixed text. Their tap is handled by the
                    // redpacket_layout branch in initView.
                    var sysLikedUserAtt = (message.attachment) as RedpacketAttachment
                    var itemMsg = "redpacket"
                    msg.showContent = itemMsg
                    msg.itemType = P2PItemType.redpacket
                    msg.customData = sysLikedUserAtt
                    msgList.add(msg)
                } else if (message.attachment is SecuritieAttachment) {
                    var sysLikedUserAtt = (message.attachment) as SecuritieAttachment
                    var itemMsg = "SecuritieAttachment"
                    msg.showContent = itemMsg
                    msg.itemType = P2PItemType.securitie
                    msg.customData = sysLikedUserAtt
                    msgList.add(msg)
                } else if (message.attachment is FeedLikedAttachment) {
                    var attachment = (message.attachment) as FeedLikedAttachment
                    // showContent is set here only when feed.type is 1. For other types it is not
                    // assigned in this branch.
                    if (attachment.feed.type == 1)
                        msg.showContent =
                            attachment.user.name + getString(R.string.Chat_FeedLikedDynumicLabel)
                    msg.itemType = P2PItemType.feedlikedtip
                    msg.customData = attachment
                    msgList.add(msg)
                } else if (message.attachment is BeUnlockedAttachment) {
                    var attachment = (message.attachment) as BeUnlockedAttachment
                    // Two clickable ranges are built. One covers the user's name and opens their
                    // profile; the other covers the diamond label and opens the wallet on page 1.
                    val unlockedItemClick = Msg.MutiClick()
                    val payItemClick = Msg.MutiClick()
                    unlockedItemClick.intent = UserInfoActivity.Builder()
                        .setAccount(attachment.user.id)
                        .build(requireContext())
                    payItemClick.intent = MyWalletActivity.Builder().setDefaultPage(1)
                        .build(requireContext())
                    var itemMsg = String.format(
                        getString(R.string.IM_MediaUnlockedAlbum),
                        if (attachment.scene == 1) getString(R.string.Publish_album) else getString(
                            R.string.Title_Dynamic
                        ),
                        attachment.user.name,
                        getString(R.string.Balance_PresentDiamond)
                    )
                    // Span offsets are fixed per language and depend on the wording of
                    // IM_MediaUnlockedAlbum. A change to that string or its translation must be
                    // matched here. For example, in English with an album label of length 5 and a
                    // user named "Ann", the name span runs from 71 to 74.
                    if (LanguageManager.isEnglish()) {
                        if (attachment.scene == 1) {
                            unlockedItemClick.start = 66 + getString(R.string.Publish_album).length
                            unlockedItemClick.end = unlockedItemClick.start + attachment.user.name.length
                        } else {
                            unlockedItemClick.start = 66 + getString(R.string.Title_Dynamic).length
                            unlockedItemClick.end = unlockedItemClick.start + attachment.user.name.length
                        }
                        // The pay span is counted back from the end of the text. For example, with
                        // a 120-character English message and a 7-character diamond label, start =
                        // 120 - 7 - 1 = 112 and end = 119.
                        payItemClick.start =
                            itemMsg.length - getString(R.string.Balance_PresentDiamond).length - 1
                        payItemClick.end = payItemClick.start + getString(R.string.Balance_PresentDiamond).length
                    } else {
                        if (attachment.scene == 1) {
                            unlockedItemClick.start = 16 + getString(R.string.Publish_album).length
                            unlockedItemClick.end = unlockedItemClick.start + attachment.user.name.length
                        } else {
                            unlockedItemClick.start = 16 + getString(R.string.Title_Dynamic).length
                            unlockedItemClick.end = unlockedItemClick.start + attachment.user.name.length
                        }
                        // The same back-count is used for other languages, but with 4 trailing
                        // characters instead of 1.
                        payItemClick.start =
                            itemMsg.length - getString(R.string.Balance_PresentDiamond).length - 4
                        payItemClick.end = payItemClick.start + getString(R.string.Balance_PresentDiamond).length
                    }
                    // multiClick tells the row to use the clicks list of spans.
                    msg.multiClick = true
                    msg.clicks = arrayListOf<Msg.MutiClick>(unlockedItemClick, payItemClick)
                    msg.showContent = itemMsg
                    msg.itemType = P2PItemType.unlockphoto
                    msg.customData = attachment
                    msgList.add(msg)
                } else if (message.attachment is InviteAwardAttachment) {
                    var attachment = (message.attachment) as InviteAwardAttachment
                    // scene selects the label, from 1 to 4, and any other value inserts an empty
                    // label. The diamond count fills the second placeholder. For example, scene 2
                    // uses Live_TeamAward.
                    var itemMsg = getString(
                        R.string.InviteAward, when (attachment.scene) {
                            1 -> {
                                getString(R.string.IM_InviteAward_oneInvite)
                            }
                            2 -> {
                                getString(R.string.Live_TeamAward)
                            }
                            3 -> {
                                getString(R.string.IM_InviteAward_oneAward)
                            }
                            4 -> {
                                getString(R.string.Live_TeamRechargeAward)
                            }
                            else -> ""
                        }, attachment.diamonds
                    )
                    msg.showContent = itemMsg
                    msg.itemType = P2PItemType.inviteaward
                    msg.customData = attachment
                    msgList.add(msg)
                } else if (message.attachment is CommentAwardAttachment) {
                    var attachment = (message.attachment) as CommentAwardAttachment
                    var itemMsg = String.format(
                        getString(R.string.IM_ReceiveComment_feed),
                        attachment.user.name
                    )
                    // The name span starts at 0, so IM_ReceiveComment_feed must begin with its
                    // name placeholder. For example, "Ann" gives the span 0 to 3.
                    var userInfoClick = Msg.MutiClick()
                    userInfoClick.intent = UserInfoActivity.Builder()
                        .setAccount(attachment.user.id)
                        .build(requireContext())
                    userInfoClick.start = 0
                    userInfoClick.end = attachment.user.name.length
                    msg.multiClick = true
                    msg.clicks = arrayListOf<Msg.MutiClick>(userInfoClick)
                    msg.showContent = itemMsg
                    msg.itemType = P2PItemType.comment
                    msg.customData = attachment
                    msgList.add(msg)
                } else if (message.attachment is ReplyCommentAwardAttachment) {
                    var attachment = (message.attachment) as ReplyCommentAwardAttachment
                    var itemMsg = String.format(
                        getString(R.string.IM_ReceiveComment_comment),
                        attachment.user.name
                    )
                    var userInfoClick = Msg.MutiClick()
                    userInfoClick.intent = UserInfoActivity.Builder()
                        .setAccount(attachment.user.id)
                        .build(requireContext())
                    // The same rule holds for IM_ReceiveComment_comment, which must begin with the
                    // name.
                    userInfoClick.start = 0
                    userInfoClick.end = attachment.user.name.length
                    msg.multiClick = true
                    msg.clicks = arrayListOf<Msg.MutiClick>(userInfoClick)
                    msg.showContent = itemMsg
                    msg.itemType = P2PItemType.replyComment
                    msg.customData = attachment
                    msgList.add(msg)
                } else if (message.attachment is SysNotifyRoomAttachment) {
                    var attachment = (message.attachment) as SysNotifyRoomAttachment
                    // A null user leaves both the text and thumb null. No customData is set for
                    // this type.
                    msg.showContent = attachment.user?.name
                    msg.thumb = attachment.user?.id
                    msg.itemType = P2PItemType.startAudioRoom
                    msgList.add(msg)
                } else {
                    if (message.attachment is CPInviteAttachment) {
                        msg.itemType = P2PItemType.cpInvite
                        val customData = (message.attachment) as CPInviteAttachment
                        msg.customData = customData
                        msgList.add(msg)
                    } else if (message.attachment is CPBreakUpAttachment) {
                        msg.itemType = P2PItemType.cpBreakUp
                        val customData = (message.attachment) as CPBreakUpAttachment
                        msg.customData = customData
                        msgList.add(msg)
                    } else if (message.attachment is AlertAttachment) {
                        msg.itemType = P2PItemType.serverAlertMsg
                        val customData = (message.attachment) as AlertAttachment
                        msg.customData = customData
                        msgList.add(msg)
                    } else if (message.attachment is FollowAttachment) {
                        msg.itemType = P2PItemType.follow
                        val customData = (message.attachment) as FollowAttachment
                        msg.customData = customData
                        msgList.add(msg)
                    } else {
                        // Any other attachment class becomes an undef row showing the unknown-type
                        // text, so every custom message still gets a row.
                        msg.showContent = resources.getString(R.string.IM_MessageTypeUnknow)
                        msg.itemType = P2PItemType.undef
                        msgList.add(msg)
                    }
                }

            } else if (message.msgType == MsgTypeEnum.text && !message.content.equals("")) {
                var content = message.content
                msg.showContent = content
                msg.itemType = P2PItemType.lefttextmsg
                val map = message.localExtension
                // A translation stored earlier in the message's local extension is shown again
                // without a new request.
                if (map != null && map.containsKey("translate")) {
                    msg.translate = map["translate"] as String?
                }
                msgList.add(msg)
                // A read receipt is sent for each text message as its row is added, including
                // messages from the initial history load.
                NIMClient.getService(MsgService::class.java)
                    .sendMessageReceipt(
                        message.sessionId, message
                    )
            }

        }
        val newSize = msgList.size
        // Every row the batch added is reported as inserted.
        // The list then scrolls to the newest row.
        if (oldsize < newSize) {
            var position = newSize - 1
            // For example, with 3 rows before and 2 added, rows 3 and 4 are reported as inserted
            // and the list scrolls to row 4.
            adapter.notifyItemRangeInserted(oldsize, newSize - oldsize)
            requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).scrollToPosition(position)
        }
    }

    /**
     * Builds the popup for the pressed row. Text rows offer copy (label1) and delete (label2),
     * while other rows offer only delete. count sizes the horizontal offset.
     */
    override fun onLongClick(view: View?, position: Int, x: Float, y: Float) {

        curSelectIndex = position

        val contentView = View.inflate(context, R.layout.popupwindow_item, null)
        val count: Int
        // position must be a valid index into msgList, or get throws.
        val msg = msgList.get(position)
        if (P2PItemType.lefttextmsg == msg.itemType) {
            contentView.findViewById<LinearLayout>(R.id.popup_window_item)
                .setBackgroundResource(R.mipmap.btn_bg2)
            contentView.findViewById<TextView>(R.id.popup_window_label1).setOnClickListener(this)
            contentView.findViewById<TextView>(R.id.popup_window_label2).setOnClickListener(this)
            contentView.findViewById<TextView>(R.id.popup_window_label3).setVisibility(View.GONE)
            count = 2
        } else {
            contentView.findViewById<LinearLayout>(R.id.popup_window_item)
                .setBackgroundResource(R.mipmap.btn_bg1)
            contentView.findViewById<TextView>(R.id.popup_window_label1).setVisibility(View.GONE)
            contentView.findViewById<TextView>(R.id.popup_window_label2).setOnClickListener(this)
            contentView.findViewById<TextView>(R.id.popup_window_label3).setVisibility(View.GONE)
            count = 1
        }

        if (count > 0) {
            // The content view routes its own taps to onClick too, but onClick acts only on the
            // two label ids.
            contentView.setOnClickListener(this)
            popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (popupWindow != null) popupWindow!!.isOutsideTouchable = true
            // The popup is shifted left by 50 per action plus 20. For example, x = 300 with two
            // actions gives an x offset of 180, and y = 40 gives a y offset of -110.
            if (popupWindow != null) popupWindow!!.showAsDropDown(
                view, (x.toInt() - (50 * count + 20)), (-y - 70).toInt()
            )
        }
    }

    override fun onClick(v: View?) {
        // Both actions use curSelectIndex, so they apply to the row that opened the popup.
        when (v?.id) {
            R.id.popup_window_label1 -> {
                val msg = msgList.get(curSelectIndex)
                if (msg != null) {
                    // Copies the row's display text, which for liked rows includes the font
                    // markup.
                    var clipboard =
                        context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText("Label", msg.showContent)
                    clipboard.setPrimaryClip(clipData)
                }
            }
            R.id.popup_window_label2 -> {
                // The search goes by uuid because messageList and msgList indices differ. If no
                // match is found, nothing is deleted from history, but the row is still removed.
                for (i in 0 until messageList.size) {
                    val message = messageList.get(i)
                    if (message.getUuid().equals(msgList.get(curSelectIndex).uuid)) {
                        NIMClient.getService(MsgService::class.java)
                            .deleteChattingHistory(message)
                        break
                    }
                }
                // The removed row's entry stays in messageList.
                msgList.removeAt(curSelectIndex)
                adapter.notifyDataSetChanged()
                if (popupWindow != null) {
                    popupWindow!!.dismiss()
                }
                popupWindow = null
            }
        }
    }

    /**
     * While this is non-null, further friend-verify requests open no dialog. The accept and reject
     * listeners dismiss it and set it back to null.
     */
    internal var addFriendDialog: Dialog? = null
    /**
     * Handles only two events. A verify request opens the dialog, with an AddFriendInitView bound
     * to this fragment and the system message. An agreement refreshes rows from that account.
     * Other events, and calls made while isAlive is false, do nothing.
     */
    public fun showFriendMsg(attachData: AddFriendNotify, message: SystemMessage) {

        if (!isAlive) {
            return
        }
        //就弹一次吧，如果房间有多个请求，那就漏掉吧
        if (attachData.event == AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST) {
            if (addFriendDialog == null) {
                addFriendDialog = DialogUtil.showTopDialog(
                    activity, R.layout.dialog_request_add_friend, AddFriendInitView(
                        this, message
                    )
                )
            }
        } else if (attachData.event == AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND) {
            updateFriendShow(message.fromAccount)
        }
    }

    /**
     * Redraws the whole list once any gift row from this account is found, and stops at the first
     * match. With no such row, nothing is redrawn.
     */
    fun updateFriendShow(account: String) {
        for (msg in msgList) {
            if (msg.itemType == P2PItemType.giftinform) {
                val giftmsg = msg.customData as GiftReceiptAttachment
                if (giftmsg.from_id == account) {
                    adapter.notifyDataSetChanged()
                    break
                }
            }
        }
    }
}
