/*
 * Asks the user to confirm before entering an audio room, and on confirmation asks the hosting
 * activity to enter the room by its id. The companion show builds, creates and displays the
 * dialog. onCreate sets up the full-screen transparent window and the two buttons. The left button
 * only closes the dialog, and the right one closes it and then calls enterAudioRoom.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

import kotlin.jvm.JvmStatic

/**
 * 进入语音房间弹窗，用户确认后再进入房间
 *
 */
class DumpAudioRoomDialog(var act: BaseActivity, var roomid: Int) : AlertDialog(act), DialogInterface.OnDismissListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_enter_room)
        window?.setBackgroundDrawable(ColorDrawable(0))
        // Both -1 values are MATCH_PARENT, so the transparent window fills the screen.
        window?.setLayout(-1, -1)
        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(R.style.DialogScaleAnim)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Only outside touches are blocked; the back key can still cancel the dialog, since
        // setCancelable is left at its default.
        setCanceledOnTouchOutside(false)
        setOnDismissListener(this)
        findViewById<TextView>(R.id.dialog_left_btn).apply {
            setOnClickListener(object: OnPreventRepeatedClickListener(1000) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    dismiss()
                }

            })
        }
        findViewById<TextView>(R.id.dialog_right_btn).apply {
            setOnClickListener(object: OnPreventRepeatedClickListener(1000) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    dismiss()
                    act.enterAudioRoom(roomid)
                }
            })
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {

    }

    companion object {
        @JvmStatic
        fun show(context: BaseActivity, roomid: Int): DumpAudioRoomDialog {
            return DumpAudioRoomDialog(context, roomid).apply {
                // create() runs onCreate, so the layout and button listeners are in place before
                // show() makes the dialog visible.
                create()
                show()
            }
        }
    }

}
