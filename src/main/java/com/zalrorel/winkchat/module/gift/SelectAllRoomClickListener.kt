/*
 * Handles the whole-room option in the mode popup. It sets GiftDialog.isSelectAllRoom, applies it
 * through setSelectStatus with the user list and then closes the popup, which is read lazily
 * through the supplied lambda.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View
import android.widget.PopupWindow
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelectAllRoomClickListener(val v: View?, val time:Int, delayMillis: Int, private val dialog: GiftDialog, private val users: List<MicrUserInfo>,private val popup:()->PopupWindow): OnPreventRepeatedClickListener(delayMillis){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        dialog.isSelectAllRoom = true
        dialog.setSelectStatus(users)
        popup().dismiss()
    }
}
