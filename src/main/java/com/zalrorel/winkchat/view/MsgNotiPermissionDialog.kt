/*
 * Shows a dialog asking the user to turn on message notifications. show() opens an AlertDialog,
 * swaps in a custom layout and wires two buttons: ignoring records the time and bumps a counter in
 * stored preferences, while accepting opens the system notification settings for this app.
 * gotoSetting falls back to the app's details settings page when the first intent fails to start.
 */
package com.zalrorel.winkchat.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.SPUtil

class MsgNotiPermissionDialog {

    var context: Context
    private var dialog: AlertDialog? = null

    constructor(context: Context) {
        this.context = context
    }
    fun show() {
        // The dialog is created and shown first; its content is then replaced with the inflated
        // layout through setContentView below.
        dialog = AlertDialog.Builder(context).show()
        val view = View.inflate(context, R.layout.dialog_msg_noti_permission, null)

        view.findViewById<TextView>(R.id.tv_ignore).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                SPUtil.write(context, "notify_permission_time", "notify_permission_time", System.currentTimeMillis())
                // The ignore count is read with a default of 0 and increased by one, so a stored 2
                // becomes 3 and a first ignore stores 1.
                SPUtil.write(context, "notify_permission_time", "notify_permission_times_", SPUtil.readInt(context!!, "notify_permission_time", "notify_permission_times_", 0) + 1)
                dialog?.dismiss()
            }
        })

        // Accepting does not dismiss the dialog; a caller can close it with dismiss().
        view.findViewById<TextView>(R.id.tv_yes).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                gotoSetting()
            }
        })
        dialog?.setContentView(view)
        // Touches outside the dialog do not close it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    fun dismiss(){
        dialog?.dismiss()
    }

    fun gotoSetting() {
        val intent = Intent()
        try {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", context.applicationInfo.uid)

            // Extra keys for both the documented settings action and older notification-settings
            // screens are set on the same intent.
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // 出现异常则跳转到应用设置界面
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"

            intent.putExtra("package", context.packageName)
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        }
    }
}
