/*
 * Handles the per-user option in the mode popup. It leaves room-wide mode, works out whether every
 * user is selected, passes the list to GiftDialog.setSelectStatus and closes the popup.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View
import android.widget.PopupWindow
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.yes

class SelectAllMikeClickListener(val v: View?, val time:Int, delayMillis: Int, private val dialog: GiftDialog, private val users: List<MicrUserInfo>,private val popup:()->PopupWindow): OnPreventRepeatedClickListener(delayMillis){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        dialog.isSelectAllRoom = false
        // Counts selected users. For example, 3 of 4 gives 3, so isSelectAll becomes false, while
        // an empty list gives 0 == 0, which is true.
        val count = users.sumBy {
            it.isSelect yes 1 no 0
        }
        dialog.isSelectAll = count == users.size
        dialog.setSelectStatus(users)
        popup().dismiss()
    }
}
