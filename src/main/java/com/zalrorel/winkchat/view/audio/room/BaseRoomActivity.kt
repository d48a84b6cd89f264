/*
 * Base class for the voice chat room screens: each time the screen is created it starts entering a
 * room or reacts to a room session that already exists. With no session, it builds the
 * RoomInfoManager singleton from the ChatRoomBean passed in the intent, registers this activity as
 * its listener, shows a loading dialog and asks the enter/exit manager to join. With a session and
 * a different room id in the intent, it shows the loading dialog and removes the floating view.
 * The chatRoomInfo and roomId getters read the same singleton and finish the screen when it is
 * absent.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.audio.room.callback.EnterRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.SwitchRoomModeListener
import com.zalrorel.winkchat.view.audio.room.callback.UserStyleChangeListener
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.floatingview.FloatingView

/**
 * 语聊房父类
 *
 */
abstract class BaseRoomActivity : BaseActivity(), MicrListManager.OnMicrCallBack, EnterRoomListener,
    SwitchRoomModeListener, UserStyleChangeListener {
    companion object {
        /**
         * Intent extra key under which the ChatRoomBean for the target room is passed.
         */
        const val ROOM_INFO_KEY = "roomInfo"
    }

    var loadingDialog: Dialog? = null

    var memberInList: MutableList<Pair<String, String>> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterRoom()
    }

    /**
     * 进入房间
     */
    fun enterRoom() {
        // A null singleton means no room session is active, so the intent decides which room to
        // join.
        if (RoomInfoManager.getInstance() == null)//没有在房间
        {
            firstEnterRoom()
        } else {//跳转过来
            val chatRoomBean = intent.getParcelableExtra<ChatRoomBean>(ROOM_INFO_KEY)
            // If the extra is missing, the left side is the string "null", which never equals a
            // real room id, so exitAfterEnter still runs.
            if (chatRoomBean?.roomid.toString() != roomId) {
                exitAfterEnter()
            }
        }
    }

    /***
     * 拿到房间信息
     */
    private fun firstEnterRoom() {
        "开始进入房间".e(tag)
        // The mute state and micr callback are reset before the room state is built.
        MicrListManager.muteStatus = MuteStatus.NORMAL
        MicrListManager.setMicrCallBack(this)
        val chatRoomBean = intent.getParcelableExtra<Parcelable>(ROOM_INFO_KEY) as? ChatRoomBean
        //这一步有点牵强，需要判断一下房间信息是否正确，不正确就退出
        if(chatRoomBean==null){
            finish()
            startActivity(Intent(this, MainHomeActivity::class.java))
            return
        }
        // init must run first, because the lines below call getInstance to attach this activity's
        // listeners.
        RoomInfoManager.init(chatRoomBean)
        RoomInfoManager.getInstance().userStyleChangeListener = this
        RoomInfoManager.getInstance().setSwitchRoomModeListener(this)
        RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoomListener = this
        // The null check stops a second loading dialog from being created over an existing one.
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.showLoadingDialog(this, R.string.Live_EnteringLivingRoom.toText())
            loadingDialog?.setCancelable(false)
            loadingDialog?.show()
        }
        // The join is requested only after every listener is attached, so its result can reach
        // onEnterRoomResult.
        RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoom()
    }

    /**
     * 显示进入中的加载框，并移除悬浮窗
     */
    private fun exitAfterEnter() {
        val chatRoomBean = intent.getParcelableExtra<ChatRoomBean>(ROOM_INFO_KEY)
        // The dialog is replaced here without a null check, unlike in firstEnterRoom.
        loadingDialog = DialogUtil.showLoadingDialog(this, R.string.Live_EnteringLivingRoom.toText())
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        FloatingView.get().remove()
    }


    /**
     * 获取当前房间信息
     */
    val chatRoomInfo: ChatRoomBean
        get() {
            val room: ChatRoomBean
            // With no session the screen finishes, and an empty ChatRoomBean is returned so
            // callers never get null.
            if (RoomInfoManager.getInstance() == null) {
                finish()
                room = ChatRoomBean()
            } else {
                room = RoomInfoManager.getInstance().chatRoomInfo
            }
            return room
        }

    /**
     * 获取当前房间id
     */
    val roomId: String
        get() {
            // Returns an empty string and closes the screen when no room session exists.
            if (RoomInfoManager.getInstance() == null) {
                finish()
                return ""
            }
            return chatRoomInfo.roomid.toString()
        }

    /**
     * Left empty here; as an override it stays open, so subclasses can handle the join result.
     */
    override fun onEnterRoomResult(code: Int, cause: String?) {

    }
}
