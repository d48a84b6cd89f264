/*
 * Moves the user into, out of, or away from a room through RoomInfoManager, whose instance is null
 * when no room is joined. It also keeps two flags that the room screens share. fromUtils is raised
 * when the app itself takes the user away from a room. It is lowered when the room is left from
 * its own screen or when leaving fails. closeRoom waits for the exit result through a one-shot
 * listener before it answers the caller.
 */
package com.zalrorel.winkchat.view.audio.room.util

import android.content.Context
import android.content.Intent
import android.util.Pair
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

/**
 * Entering, leaving and closing rooms from anywhere in the app.
 */
object RoomUtils {

    /**
     * This code only stores and returns this flag through its accessors.
     */
    private var usedAnim = false

    private var fromUtils = false

    /** Whether the floating room bubble must be laid out again on the next screen. */
    @JvmStatic
    fun getUsedAnim() = usedAnim

    @JvmStatic
    fun setUsedAnim(usedAnim: Boolean) {
        this.usedAnim = usedAnim
    }

    /**
     * Whether the room is being left for something else the user chose here, such as another room or
     * a call; the room screen then closes without its end screen.
     */
    @JvmStatic
    fun getFromUtils() = fromUtils

    /** Fetches the room by its id, then enters it. */
    @JvmStatic
    fun enterRoom(context: Context?, roomId: Int) {
        (context as? BaseActivity ?: AppManager.getAppManager().currentActivity() as? BaseActivity)?.enterAudioRoom(roomId)
    }

    /**
     * Opens the room's screen. Outside any room it enters the room; in the same room it only brings
     * the screen back; in another room that room is left on the way, without its end screen.
     */
    @JvmStatic
    fun enterRoom(context: Context?, room: ChatRoomBean) {
        // Falls back to the foreground activity; when there is neither, nothing happens.
        val from = context ?: AppManager.getAppManager().currentActivity() ?: return
        val current = RoomInfoManager.getInstance()
        // Example: in room 5, opening room 7 sets true and opening room 5 sets false; outside any
        // room it is false.
        fromUtils = current != null && current.chatRoomInfo.roomid != room.roomid
        from.startActivity(Intent(from, AudioRoomActivity::class.java).putExtra("roomInfo", room))
    }

    /**
     * Leaves the room from its own screen; an owner closes it. onStart runs before the request.
     */
    @JvmStatic
    fun leaveRoom(activity: BaseActivity, onStart: () -> Unit) {
        // With no room joined, the screen only closes and onStart is never called.
        val manager = RoomInfoManager.getInstance()
        if (manager == null) {
            activity.finish()
            return
        }
        // Leaving from the room's own screen is not a switch to something else, so the flag is
        // cleared before exiting.
        fromUtils = false
        onStart()
        // The argument is true only for the owner.
        manager.roomEnterAndExitManager.exitRoom(manager.userStyle == RoomUserStyle.OWNER)
    }

    /**
     * Before something that can't share the microphone with a room: outside a room callback gets
     * true at once; in a room the user is asked, and callback gets true once the room is left, false
     * when the user keeps the room or leaving failed.
     */
    @JvmStatic
    fun closeRoom(activity: BaseActivity, title: String, content: String, callback: (Boolean) -> Unit) {
        val manager = RoomInfoManager.getInstance()
        if (manager == null) {
            callback(true)
            return
        }
        RoomConfirmDialog(activity, title, content, R.string.Common_Cancel.toText(), R.string.Common_Sure.toText()).apply {
            setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                override fun onLeftButtonClick() {
                    callback(false)
                }

                override fun onRightButtonClick() {
                    // The manager is read again at confirm time, because the room may have been
                    // left while the dialog was open; in that case there is nothing left to leave.
                    val exitManager = RoomInfoManager.getInstance()?.roomEnterAndExitManager
                    if (exitManager == null) {
                        callback(true)
                        return
                    }
                    fromUtils = true
                    // Registered before exitRoom so that the result cannot be missed. It removes
                    // itself on its first result, so callback runs once per confirm.
                    exitManager.registerLeaveRoomListener(object : LeaveRoomListener {
                        override fun onLeaveRoomResult(code: Int, data: Pair<Balance?, Throwable?>?) {
                            exitManager.unregisterLeaveRoomListener(this)
                            // Only code -1 counts as failure; every other code reports success.
                            if (code == -1) fromUtils = false
                            callback(code != -1)
                        }
                    })
                    // The owner check uses the manager that was read when closeRoom was called.
                    exitManager.exitRoom(manager.userStyle == RoomUserStyle.OWNER)
                }
            })
        }.show()
    }
}

/** Opens the room's screen; see RoomUtils.enterRoom. */
fun enterRoom(context: Context?, room: ChatRoomBean) = RoomUtils.enterRoom(context, room)
