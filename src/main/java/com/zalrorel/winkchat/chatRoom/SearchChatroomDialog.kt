/*
 * Shows a dialog that cannot be cancelled, where the user types a room number; the app looks the
 * room up on the server and, if the room is open, asks for microphone permission before entering
 * it. The OK handler checks the input length and calls search. search disables OK while the
 * request runs, and each outcome that lets the user retry turns it back on. The room status from
 * the server picks the path: an open room goes through enter and then enterRoom, and a closed or
 * banned room shows a toast. An HTTP 400 error dismisses the dialog.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchChatroomDialog (var context: BaseActivity){
    var inflate: View
    var dialog :Dialog
    init {
        // show() creates and displays the dialog first. setContentView then replaces the builder's
        // default layout, and the window settings below apply to the dialog already on screen.
        this.dialog = AlertDialog.Builder(context).show()
        inflate = View.inflate(context, R.layout.dialog_search_room, null)
        this.dialog.setContentView(inflate)
        val window = this.dialog.getWindow()
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setLayout(285.dp().toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Clearing this flag lets the soft keyboard come up for the room number EditText.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog?.setCanceledOnTouchOutside(false)
        // The back key and outside touches do nothing. Only the cancel button or a 400 error
        // closes the dialog.
        dialog?.setCancelable(false)
        inflate.findViewById<TextView>(R.id.tv_ok).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val text = inflate.findViewById<EditText>(R.id.et_pwd)
                // "1234" shows the tip and sends no request, while "12345" passes. Nothing here
                // limits the maximum length or the characters.
                if(text.text.toString().length<5){
                    showToast(context.getString(R.string.Live_InputCorrectRoomNumTip))
                    return
                }
//            输入房间号进入直播间
                search(inflate.findViewById<EditText>(R.id.et_pwd).text.toString())
            }
        })
        inflate.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                dialog.dismiss()
            }
        })
        val tvOk: TextView = inflate.findViewById(R.id.tv_ok)
        tvOk.isEnabled = true
    }
    internal fun search(roomId:String){
        // Keeps later taps from starting a second lookup while this one is pending. The 500 ms
        // click guard only spaces taps apart.
        inflate.findViewById<TextView>(R.id.tv_ok).isEnabled = false
        return PostRequest.getPostRequest().searchRoom(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ChatRoomBean>(context) {
                override fun onSuccess(result: ChatRoomBean) { // 0: open, 1: closed, 2: banned
                    // A status other than 0, 1 or 2 matches no branch.
                    when (result.status) {
                        0 -> enter(result)

                        1 -> {
                            showToast(R.string.Live_LivingRoomClosed)
                            inflate?.findViewById<TextView>(R.id.tv_ok)?.isEnabled = true
                        }

                        2 -> {
                            showToast(R.string.Live_LivingRoomBanned)
                            inflate?.findViewById<TextView>(R.id.tv_ok)?.isEnabled = true
                        }
                    }
                }

                // For 400 the dialog closes and the room-not-found message is shown. Any other
                // code keeps the dialog open and re-enables OK so the user can try again.
                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    if (code == 400) {
                        dialog.dismiss()

                        context.showCustomToast(context.getString(R.string.Live_LivingRoomNotExit))
                        return true
                    }
                    inflate?.findViewById<TextView>(R.id.tv_ok)?.isEnabled = true
                    return false
                }

            })
    }
    /**
     * The room needs RECORD_AUDIO. Once it is granted, an event is logged and the room is entered.
     * If it was permanently refused, a guide dialog is shown. In both refusal cases the OK button
     * stays disabled.
     */
    private fun enter(result: ChatRoomBean) {
        PermissionsUtil.requestPermission(context,
            object : PermissionsUtil.OnRequestPermissionCallBack {
                override fun onPermissionOk() {
                    actionEvent(context, "btn_enter_voice_room")
                    enterRoom(result)
                }

                override fun onPermissionNotAsking(permission: String) {
                    PermissionsUtil.showRemindDialog(context,
                        context.getString(R.string.Permission_OpenPermissionGuide,
                            context.getString(R.string.Permission_Micro)))
                }

                override fun onPermissionError(permission: String) {
                }
            },
            Manifest.permission.RECORD_AUDIO)
    }
    /**
     * Logs a voice_room event and passes the room's roomid to RoomUtils.enterRoom. This dialog is
     * not dismissed here.
     */
    private fun enterRoom(chatRoomBean: ChatRoomBean) {
        if (context is BaseActivity) {
            actionEvent2(context!!, "voice_room")
        }
        RoomUtils.enterRoom(context!!, chatRoomBean.roomid)
    }
}
