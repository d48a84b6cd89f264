/*
 * Binds one chat row that announces a received gift, showing the sender name, the gift time, the
 * moment cover and the gift image, with follow, video, chat and play buttons. Every value is read
 * from the message's GiftReceiptAttachment. When the sender is someone else, setData asks the
 * server for the follow state and wires the follow button only after that reply arrives. Chat,
 * gift and play taps are throttled to 500 ms, and gift and play taps go to the item click listener
 * together with the message.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.GiftReceiptAttachment
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.module.chat.call.VideoChatExtras
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.msg.P2PChatActivity

class SystemGiftInformItem(context: Context,
                           itemView: View,
                           onItemClickListener: OnBindingItemClickListener,
                           onLongClickListener: OnLongClickListener
) :
    P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    /**
     * Called on each bind, so every listener below is set again for the message now shown in this
     * reused row.
     */
    override fun setData(msgList: MutableList<Msg>, position: Int) {
        // Must run first, because msg, longClickListener and viewStartTouchListener are read from
        // P2PViewHolder right after.
        super.setData(msgList, position)
        // The generic message timestamp is hidden because chat_gift_time shows the gift's own
        // time.
        itemView.findViewById<TextView>(R.id.p2p_msg_time_text).isVisible = false
        itemView.findViewById<LinearLayout>(R.id.left_gift_layout).setOnLongClickListener(longClickListener)
        itemView.findViewById<LinearLayout>(R.id.left_gift_layout).setOnTouchListener(viewStartTouchListener)

        // Requires customData to be a GiftReceiptAttachment; a null or any other type makes this
        // cast throw.
        itemView.findViewById<TextView>(R.id.chat_gift_account).text = (msg?.customData as GiftReceiptAttachment).from_name
        itemView.findViewById<TextView>(R.id.chat_gift_time).text = DateUtils.formatFromLong(msg?.time, "yyyy-MM-dd HH:mm:ss")
        itemView.findViewById<ImageView>(R.id.chat_gift_video_img).loadUrl((msg?.customData as GiftReceiptAttachment).moment_cover, R.mipmap.icon_img)
        // Unlike the cover, the gift image gets no placeholder and is looked up by gift_id through
        // Config.getImgOfIndex.
        itemView.findViewById<ImageView>(R.id.chat_gift_gift_img).loadUrl(Config.getImgOfIndex((msg?.customData as GiftReceiptAttachment).gift_id))


        var from_id = (msg?.customData as GiftReceiptAttachment).from_id
        // A null current user id is compared as an empty string.
        val isMyself = (UserManager.getInstance().userId ?: "") == from_id
        // The add button starts hidden; for the user's own gifts nothing in this method changes
        // that.
        itemView.findViewById<ImageView>(R.id.chat_gift_add_btn).isVisible = false
        if (!isMyself){
            // 不是自己
            // 刷新关系状态
            PostRequest.getPostRequest().getFollowPeerState(listOf(from_id).toJson()).startRequest {
                try {
                    // The request sends one id, so only the first entry of a non-empty reply is
                    // used; an empty reply leaves the button as it is.
                    if(it.nullSize()>0){
                        FollowUtil.viewState4(itemView.findViewById<ImageView>(R.id.chat_gift_add_btn), FollowUtil.isFollow(it!![0].follow_state))
                    }

                    // The click handler is attached only inside this callback, so nothing is
                    // attached before the reply arrives. Any exception in the block is swallowed
                    // silently.
                    itemView.findViewById<ImageView>(R.id.chat_gift_add_btn).setOnClickListener( object : OnPreventRepeatedClickListener(500){
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            // 选中状态 取消关系
                            if (itemView.findViewById<ImageView>(R.id.chat_gift_add_btn).getTag(itemView.findViewById<ImageView>(R.id.chat_gift_add_btn).id) == true) {
                                // The foreground activity must implement INetObserver, or this
                                // cast throws.
                                val observer = AppManager.getAppManager().currentActivity() as INetObserver
                                val userId = (msg?.customData as GiftReceiptAttachment).from_id
                                val dsl = INetDSL<FollowBean>()
                                // Sends follow with action 1; the success handler treats the
                                // result as an unfollow.
                                dsl.function = iPost.follow(userId, 1)
                                dsl.success {
                                    showToast(R.string.Chat_UnfollowSuccess)
                                    // A missing reply or follow_state falls back to 0 before it is
                                    // mapped through FollowUtil.isFollow.
                                    var answer = it?.follow_state ?: 0
                                    FollowUtil.viewState4(itemView.findViewById<ImageView>(R.id.chat_gift_add_btn), FollowUtil.isFollow(answer))
                                }
                                private_start(dsl, observer)
                            } else {
                                // 关注请求关系操作
                                val observer = AppManager.getAppManager().currentActivity() as INetObserver
                                val userId = (msg?.customData as GiftReceiptAttachment).from_id
                                // FollowUtil.follow reports the new state, which then redraws the
                                // button.
                                FollowUtil.follow(observer, userId) {
                                    FollowUtil.viewState4(itemView.findViewById<ImageView>(R.id.chat_gift_add_btn), FollowUtil.isFollow(it))
                                }
                            }
                        }
                    })
                }catch (ex:Exception){

                }
            }

        }
        // The video button is shown only for other senders; here a tap only sets call_referer to
        // 3.
        if(isMyself){
            itemView.findViewById<ImageView>(R.id.chat_gift_video_btn).isVisible = false
        }else{
            itemView.findViewById<ImageView>(R.id.chat_gift_video_btn).isVisible = true
            itemView.findViewById<ImageView>(R.id.chat_gift_video_btn).setOnClickListener{
                VideoChatExtras.call_referer=3
            }
        }

        // 点击跳转聊天室
        itemView.findViewById<ImageView>(R.id.chat_gift_msg_btn).setOnClickListener( object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Opens a one-to-one chat with the sender.
                val intent = Intent(context, P2PChatActivity::class.java)
                intent.putExtra("sessionId", (msg?.customData as GiftReceiptAttachment).from_id)
                // sessionName is filled with from_id as well, not with from_name.
                intent.putExtra("sessionName", (msg?.customData as GiftReceiptAttachment).from_id)
                context.startActivity(intent)
            }

        })

        // 点击礼物
        itemView.findViewById<ImageView>(R.id.chat_gift_gift_img).setOnClickListener( object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The safe call skips the click when no listener is set; the tapped view and msg
                // let the listener tell gift taps from play taps.
                onItemClickListener?.onClicked(itemView.findViewById<ImageView>(R.id.chat_gift_gift_img), msg)
            }
        })

        // 点击播放
        itemView.findViewById<ImageView>(R.id.chat_gift_play_img).setOnClickListener( object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Same route as the gift tap, but it passes the play image view.
                onItemClickListener?.onClicked(itemView.findViewById<ImageView>(R.id.chat_gift_play_img), msg)
            }
        })

    }
}
