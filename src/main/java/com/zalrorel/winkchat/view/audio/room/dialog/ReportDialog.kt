/*
 * Opens ReportActivity instead of a dialog. It passes the user's id as the reported account, the
 * type's scene, and a flag marking the report as coming from a chat room.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.content.Context
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.view.report.ReportActivity

/**
 * Reports a user met in a room, on the report screen.
 */
class ReportDialog(private val type: ReportType, private val context: Context, private val userInfo: UserInfo) {
    fun show() {
        context.startActivity(ReportActivity.Builder().setAccount(userInfo.id).setScene(type.scene).setChatRoom(true).build(context))
    }
}
