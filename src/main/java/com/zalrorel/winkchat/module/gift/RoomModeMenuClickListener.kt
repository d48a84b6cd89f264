/*
 * Opens the popup for choosing the target mode, under the gift_bar_all_select button. It swaps the
 * ivDown icon while the popup is open and restores it on dismiss. The two options hand the dialog
 * and user list to SelectAllMikeClickListener and SelectAllRoomClickListener.
 */
package com.zalrorel.winkchat.module.gift

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class RoomModeMenuClickListener(val v: View?, val time:Int, delayMillis: Int, private val dialog: GiftDialog, private val users: List<MicrUserInfo>): OnPreventRepeatedClickListener(delayMillis){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        dialog.findViewById<ImageView>(R.id.ivDown).setBackgroundResource(R.mipmap.icon_more_s)
        // The popup is declared before it is built because the option listeners are created first.
        lateinit var popup: PopupWindow
        val popupView = LayoutInflater.from(dialog.context).inflate(R.layout.popup_select_gift_mode, null, false)
        popupView.setBackgroundEx("#80000000-7.2")

        // The lambda returns popup only when called, after the assignment below. Reading the
        // lateinit earlier would throw UninitializedPropertyAccessException.
        popupView.findViewById<TextView>(R.id.tvAllMike).setOnClickListener(SelectAllMikeClickListener(popupView.findViewById<TextView>(R.id.tvAllMike), 500, 500, dialog, users) { popup })
        popupView.findViewById<TextView>(R.id.tvAllRoom).setOnClickListener(SelectAllRoomClickListener(popupView.findViewById<TextView>(R.id.tvAllRoom), 500, 500, dialog, users) { popup })

        // The window size comes from the dp62 and dp67 dimensions.
        popup = PopupWindow(popupView, R.dimen.dp62.toDimenInt(), R.dimen.dp67.toDimenInt())
        popup.setOnDismissListener {
            dialog.findViewById<ImageView>(R.id.ivDown).setBackgroundResource(R.mipmap.icon_more_u)
        }
        // Touches outside can close the popup, and closing it runs the icon reset above.
        popup.isOutsideTouchable = true
        // The offsets are 30 px to the right and dp9 down from the anchor.
        popup.showAsDropDown(dialog.findViewById<TextView>(R.id.gift_bar_all_select), 30, R.dimen.dp9.toDimenInt())

    }

}
