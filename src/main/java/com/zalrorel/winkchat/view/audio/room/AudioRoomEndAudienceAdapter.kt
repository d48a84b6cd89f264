/*
 * Fills each item_chat_room card in a list of chat rooms and opens the tapped room. setData copies
 * the bean's cover, name, online count, announcement, owner photo, label and lock state into the
 * card and registers a click handler. A click goes to startEnterRoom, which requests RECORD_AUDIO.
 * Only onPermissionOk leads to enterRoom, which starts AudioRoomActivity with the bean.
 * onPermissionNotAsking shows a reminder dialog that names the microphone permission instead.
 */
package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.item_chat_room.*

class AudioRoomEndAudienceAdapter(val activity: FragmentActivity, list: List<ChatRoomBean>) : BaseLtAdapterOneType<ChatRoomBean>(list, R.layout.item_chat_room, null) {
    override fun setData(v: ViewFind, b: ChatRoomBean, i: Int, h: BaseLtViewHolder) {
        // Only odd positions get a right margin of dp10. For example, i = 3 gives 3 % 2 == 1,
        // while i = 2 leaves the margin untouched.
        if (i % 2 == 1) {
            (v.view.layoutParams as RecyclerView.LayoutParams).apply {
                rightMargin = R.dimen.dp10.toDimenInt()
            }.apply {
                // Assigning layoutParams back to the view makes it lay out again with the changed
                // margin.
                v.view.layoutParams = this
            }
        }

        v.iv.loadUrl(b.cover?.big_url)
        v.tv_name.text = b.name
        // The online count is shown as plain text through string interpolation.
        v.tv_num.text = "${b.onlines}"
        v.tv_detail.text = b.announcement
        v.iv_head.loadUrl(b.user?.photo?.small_url)
        v.tv_label.text = b.label?.name
        // TextUtils.isEmpty treats null and "" alike, so the lock only shows for a non-empty
        // password. INVISIBLE keeps the icon's space so the layout does not shift.
        v.iv_lock.visibility = if (TextUtils.isEmpty(b.password)) View.INVISIBLE else View.VISIBLE
        // The handler receives a position and looks up the bean in list at click time, rather than
        // reusing the bean captured for this bind.
        setViewClick(h) {
            startEnterRoom(
                activity,
                list[it]
            )
        }
    }

    /**
     * 进入房间前先判断是否有录音权限
     */
    private fun startEnterRoom(activity: FragmentActivity, chatRoomBean: ChatRoomBean) {

        PermissionsUtil.requestPermission(
            activity,
            object : PermissionsUtil.OnRequestPermissionCallBack {
                override fun onPermissionOk() {
                    enterRoom(activity, chatRoomBean)
                }

                override fun onPermissionNotAsking(permission: String) {
                    val needToOpenPermission = activity.getString(
                        R.string.Permission_OpenPermissionGuide,
                        activity.getString(R.string.Permission_Micro)
                    )
                    // The guide text embeds the microphone permission name into
                    // R.string.Permission_OpenPermissionGuide.
                    PermissionsUtil.showRemindDialog(activity, needToOpenPermission)
                }

                override fun onPermissionError(permission: String) {

                }
            },
            Manifest.permission.RECORD_AUDIO
        )
    }

    private fun enterRoom(activity: FragmentActivity, chatRoomBean: ChatRoomBean) {
        activity.showLoading()
        dismissLoading()
        val intent = Intent(activity, AudioRoomActivity::class.java)
        // The whole bean travels under the key "roomInfo". putExtra only accepts it if
        // ChatRoomBean is Parcelable or Serializable.
        intent.putExtra("roomInfo", chatRoomBean)
        activity.startActivity(intent)
    }
}
