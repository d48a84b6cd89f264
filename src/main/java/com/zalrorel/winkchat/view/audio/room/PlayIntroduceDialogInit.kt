/*
 * Fills the play-introduce dialog from the activity's chat room info and wires its buttons. What
 * the user sees depends on userStyle.isManager().
 */
package com.zalrorel.winkchat.view.audio.room

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView

class PlayIntroduceDialogInit(private val clickListener: PlayIntroduceClickListener) : InitView {
    override fun initView(dialog: View) {
        val dialogMsgView = dialog.findViewById<TextView>(R.id.etDialogMsg)
        dialogMsgView.text = clickListener.activity.chatRoomInfo.announcement
        // With no announcement, managers see the announcement prompt as the hint and others see
        // the no-introduce text; TextUtils.isEmpty also treats null as empty.
        if (TextUtils.isEmpty(clickListener.activity.chatRoomInfo.announcement)) {
            dialog.findViewById<TextView>(R.id.etDialogMsg).hint =
                if (clickListener.activity.userStyle.isManager()) {
                    clickListener.activity.getString(R.string.Live_AnnouncementText)
                } else {
                    dialog.context.getString(R.string.Live_NoPlayIntroduce)
                }
        }
        // Only managers get the edit button; for everyone else it is GONE and takes no space.
        dialog.findViewById<TextView>(R.id.tvDialogEdit).visibility =
            if (clickListener.activity.userStyle.isManager()) View.VISIBLE else View.GONE
        // The close and edit listeners are both built with 500 as their time argument.
        dialog.findViewById<ImageView>(R.id.ivDialogPlayIntroduceClose)
            .setOnClickListener(
                PlayIntroduceDismissClickListener(clickListener.activity, 500)
            )
        dialog.findViewById<TextView>(R.id.tvDialogEdit).setOnClickListener(
            AnnouncementEditClickListener(dialog, clickListener.activity, 500)
        )
    }
}
