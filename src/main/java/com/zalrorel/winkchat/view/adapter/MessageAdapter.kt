/*
 * Binds chat-list rows for MessageFragment2, where each ChatRecord shows avatar, name, VIP level,
 * last content, time and unread count in one of two layouts chosen by isAddFriend. New-friend rows
 * show ignore and follow buttons; other rows show time, the unread badge and an audio-room entry
 * when roomId is positive. Row clicks open system or peer-to-peer chat screens, either directly or
 * through jumpListener. A long press opens a delete popup that edits the shared list and calls
 * notifyDataSetChanged. Every item-count query also toggles the fragment's empty view.
 */
package com.zalrorel.winkchat.view.adapter

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.ChatRecord
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.MessageFragment2
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.msg.SystemMessageActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import kotlin.jvm.internal.Ref

/**
 * When jumpListener is not null, it receives each navigation Intent instead of the adapter
 * starting the activity itself.
 */
class MessageAdapter(val fragment: MessageFragment2, list: List<ChatRecord>, private val jumpListener: ((Intent) -> Unit)?) :
    BaseLtAdapterOneType<ChatRecord>(list, R.layout.item_message, null) {

    private val color333333 = toColor("#333333")
    private val colorF4BD2A = toColor("#F4BD2A")

    @SuppressLint("ClickableViewAccessibility")
    override fun setData(viewFind: ViewFind, t: ChatRecord?, position: Int, holder: BaseLtViewHolder) {
        // A null record returns early, so the recycled row keeps whatever it was last bound to.
        t ?: return

        // Rows whose nickname equals the localized gift-message label use a fixed icon. Other rows
        // use the avatar URL, or one of two default images chosen by gender when that URL is null
        // or empty.
        if (toText(R.string.IM_GiftMessage) == t.chaterNick) {
            //赠送礼物
            viewFind.getView().findViewById<HeaderView>(R.id.ivHead).setImageRes(R.mipmap.home_msg_ds)
        } else {
            //头像
            viewFind.getView().findViewById<HeaderView>(R.id.ivHead)
                .setHeadUrl(no(yes(t.avater.isNullOrEmpty(), if (t.gender) "https://p1.avatars.example/a/avatar1.png" else "https://p1.avatars.example/a/avatar2.png"), t.avater))
        }

        viewFind.getView().findViewById<TextView>(R.id.tvName).setTextColor(if (t.isVip()) colorF4BD2A else color333333)
        //用户名
        viewFind.getView().findViewById<TextView>(R.id.tvName).text = t.chaterNick
        //VIP等级
        showVipLevelIcon(viewFind.getView().findViewById<ImageView>(R.id.ivVip), t.isVip(), t.viplvl)
        //聊天内容
        viewFind.getView().findViewById<TextView>(R.id.tvContent).text = t.content
        //时间
        viewFind.getView().findViewById<TextView>(R.id.tvTime).text = t.time
        //消息数量
        viewFind.getView().findViewById<TextView>(R.id.tvNumber).text = t.unreadCount.toString()

        //新好友
        if (t.isAddFriend) {
            //无语音房
            viewFind.getView().findViewById<LinearLayout>(R.id.llAudioRoom).setShow(false)
            // Rows are recycled, so each branch resets visibility explicitly and clears the GIF
            // (resource 0) left by a previous binding.
            viewFind.getView().findViewById<ImageView>(R.id.ivGif).setImageResource(0)

            //时间
            viewFind.getView().findViewById<TextView>(R.id.tvTime).setShow(false)
            //消息数量
            viewFind.getView().findViewById<TextView>(R.id.tvNumber).setShow(false)
            //忽略按钮
            viewFind.getView().findViewById<TextView>(R.id.tvIgnore).setShow(true)
            //关注按钮
            viewFind.getView().findViewById<TextView>(R.id.tvFollow).setShow(true)
            //设置点击事件
            viewFind.getView().findViewById<HeaderView>(R.id.ivHead).setOnClickListener(SetDataClickListener(viewFind, t, 1000))

            //忽略
            setViewClick(holder, viewFind.getView().findViewById<TextView>(R.id.tvIgnore)) {
                // The record is re-read from list using the index supplied by setViewClick, and a
                // null entry does nothing. Ignoring removes the record from the fragment's stored
                // set and from the list.
                val chat = list[it]
                if (chat != null) {
                    fragment.removeAddFriendedChatRecordBySp(chat.contactId)
                    list.remove(chat)
                    notifyDataSetChanged()
                }
            }

            //关注
            setViewClick(holder, viewFind.getView().findViewById<TextView>(R.id.tvFollow), listener = FollowClickListener(this))

        } else {
            //时间
            viewFind.getView().findViewById<TextView>(R.id.tvTime).setShow(true)
            //消息数量
            viewFind.getView().findViewById<TextView>(R.id.tvNumber).setShow(t.unreadCount > 0)
            //忽略按钮
            viewFind.getView().findViewById<TextView>(R.id.tvIgnore).setShow(false)
            //关注按钮
            viewFind.getView().findViewById<TextView>(R.id.tvFollow).setShow(false)
            //房间号
            if (t.roomId <= 0) {
                // A roomId of 0 or less means there is no room, so the room entry stays hidden.
                viewFind.getView().findViewById<LinearLayout>(R.id.llAudioRoom).setShow(false)
                viewFind.getView().findViewById<ImageView>(R.id.ivGif).setImageResource(0)
            } else {

                val audioRoom = viewFind.getView().findViewById<LinearLayout>(R.id.llAudioRoom)
                audioRoom.setShow(true)
                viewFind.getView().findViewById<ImageView>(R.id.ivGif).loadUrlNew(R.drawable.yinbo, false, null, -1)
                setViewClick(holder, audioRoom) {
                    // Entering a room first requests the microphone and record-audio permissions.
                    // AudioRoomPermissionCallBack receives this adapter and the clicked index, and
                    // enters the room once the permissions are granted.
                    val activity = holder.itemView.getActivity() as BaseActivity
                    //申请麦克风权限后进入语音房
                    PermissionsUtil.init(AudioRoomPermissionCallBack(this, activity, it)).onRequesPermission(
                        activity, PermissionsUtil.PERMISSION_MICRO, PermissionsUtil.PERMISSION_RECORD_AUDIO
                    )
                }
            }

            //设置点击事件
            viewFind.getView().findViewById<HeaderView>(R.id.ivHead).setOnClickListener(null)
        }

        // On a whole-row click, new-friend records do nothing here, system and gift conversations
        // open SystemMessageActivity, and all others open P2PChatActivity.
        setViewClick(holder) {
            val chat = list[it]
            if (chat != null) {

                //判断该条数据是否是新好友数据
                if (chat.isAddFriend) {
                    return@setViewClick
                }

                // A record counts as system when isSystem() is true or its nickname matches either
                // the localized gift label or the system-message label.
                if (chat.isSystem() ||
                    chat.chaterNick == toText(R.string.IM_GiftMessage) ||
                    chat.chaterNick == toText(R.string.IM_SystemMessage)
                ) {
                    //系统消息
                    val intent = Intent(viewFind.getView().getActivity(), SystemMessageActivity::class.java).apply {
                        putExtra("sessionId", chat.contactId)
                        putExtra("sessionName", chat.chaterNick)
                    }
                    if (jumpListener == null) {
                        viewFind.getView().getActivity().startActivity(intent)
                    } else {
                        jumpListener?.invoke(intent)
                    }
                } else {//聊天记录
                    val intent = Intent(viewFind.getView().getActivity(), P2PChatActivity::class.java).apply {
                        putExtra("sessionId", chat.contactId)
                        putExtra("sessionName", chat.chaterNick)
                        // is_online is sent as the string "true" or "false", not as a Boolean
                        // extra.
                        putExtra("is_online", chat.isOnline().toString())
                        // roomId is attached only when it is positive, matching the audio-room
                        // rule used during binding.
                        if (chat.roomId > 0) {
                            putExtra("roomId", chat.roomId)
                        }
                    }
                    if (jumpListener == null) {
                        viewFind.getView().getActivity().startActivity(intent)
                    } else {
                        jumpListener?.invoke(intent)
                    }
                }
            }
        }


        //长按事件
        val view = viewFind.getView()
        // These mutable holders are shared by the touch and long-click listeners; each stays at -1
        // until a touch is recorded.
        val xyPointF = Ref.FloatRef().apply { this.element = -1f }
        val xyPointF1 = Ref.FloatRef().apply { this.element = -1f }
        //记录按下的位置
        view.setOnTouchListener { _, event ->
            xyPointF.element = event.x
            xyPointF1.element = event.y
            // Returning false leaves the event unconsumed, so click and long-click handling still
            // fire.
            false
        }
        // A long press shows a popup where only the delete label is visible (labels 1 and 3 are
        // hidden), and returning true consumes the event.
        view.setOnLongClickListener {
            val contentView = View.inflate(viewFind.getContext(), R.layout.popupwindow_item, null)
            val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            contentView.findViewById<View>(R.id.popup_window_item).setBackgroundResource(R.mipmap.btn_bg1)
            val view1 = contentView.findViewById<View>(R.id.popup_window_label1)
            view1.visibility = View.GONE


            val view2 = contentView.findViewById<View>(R.id.popup_window_label2)
            view2.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(view: View?) {
                    if (view == null) {
                        uploadNullPointerException()
                    }
                    popupWindow.dismiss()

                    // Deletion uses the t captured at bind time. New-friend records are removed at
                    // once, with no confirmation dialog.
                    if (t.isAddFriend) {
                        //删除聊天数据
                        fragment.removeAddFriendedChatRecordBySp(t.contactId)
                        list.remove(t)
                        notifyDataSetChanged()
                        return
                    }

                    // dialog is declared before it is assigned so that the confirm listener, which
                    // runs only later on click, can dismiss the instance created below.
                    var dialog: Dialog? = null
                    dialog = DialogUtil.createIosDialog(
                        viewFind.getView().getActivity(),
                        toText(R.string.Chat_DelRecentitle),
                        toText(R.string.IM_RemoveConversationTip),
                        toText(R.string.Common_Cancel),
                        null,
                        toText(R.string.Common_Sure),
                        View.OnClickListener {
                            // The stored set entry is removed on every confirmed delete, whether
                            // or not the record is a new-friend one.
                            dialog?.dismiss()
                            //清除该界面的消息set
                            fragment.removeAddFriendedChatRecordBySp(t.contactId)
                            //删掉数据
                            if (!t.isAddFriend) {
                                // The NIM calls run only when the fragment holds a recent contact
                                // with the same contactId. They clear the P2P chat history and
                                // delete the recent-contact entry both locally and in roaming.
                                val findRecentContact = fragment.list.find { it.contactId == t.contactId }
                                if (findRecentContact != null) {
                                    //删掉到天荒地老云服务的这条消息
                                    NIMClient.getService(MsgService::class.java).clearChattingHistory(t.contactId, SessionTypeEnum.P2P)
                                    //删掉到以前聊天云服务的这条消息
                                    NIMClient.getService(MsgService::class.java).deleteRecentContact(findRecentContact)
                                    NIMClient.getService(MsgService::class.java).deleteRoamingRecentContact(t.contactId, SessionTypeEnum.P2P)
                                }
                            }
                            // The record leaves the adapter list even when no matching recent
                            // contact was found.
                            list.remove(t)
                            notifyDataSetChanged()
                        },
                        true, true, R.color.main_color, R.color.main_color
                    )
                    dialog?.show()
                }
            })

            val view3 = contentView.findViewById<View>(R.id.popup_window_label3)
            view3.visibility = View.GONE

            //设置窗口外可点击
            popupWindow.isOutsideTouchable = true

            val parent = holder.itemView

            //判断activity是否结束，防止popupWindow出现异常
            val activity = parent.getActivity()
            // If the activity is finishing, the popup is not shown, but the long press is still
            // consumed.
            if (!activity.isFinishing) {
                // The offsets place the popup near the touch point and above the row. For example,
                // with a touch at x = 200 on a 120px-high row, xoff = 150 and yoff = -160, which
                // is 40px above the row's top edge.
                popupWindow.showAsDropDown(parent, xyPointF.element.toInt() - 50, -parent.height - 40)
            }
            return@setOnLongClickListener true
        }
    }

    /**
     * Each item-count query also shows the list's empty view when the count is 0 and hides it
     * otherwise. requireView() throws if the fragment has no view at that moment.
     */
    override fun getLtItemCount(): Int {
        val itemCount = super.getLtItemCount()
        fragment.requireView().findViewById<LTRecyclerView>(R.id.msgRecyclerView).getNoItemView()?.setShow(itemCount == 0)
        return itemCount
    }
}
