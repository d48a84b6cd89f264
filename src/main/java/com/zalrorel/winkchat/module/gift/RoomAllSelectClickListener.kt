/*
 * Toggles selecting every user in the given list while the dialog is in per-user mode. It flips
 * GiftDialog.isSelectAll, marks each MicrUserInfo as selected or not, refreshes the adapter and
 * restyles gift_bar_all_select to match.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.yes

class RoomAllSelectClickListener(val v: View?, val time:Int, delayMillis: Int, private val dialog: GiftDialog, private val users: List<MicrUserInfo>, private val adapter: GiftDialog.UsersAdapter): OnPreventRepeatedClickListener(delayMillis){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // In room-wide mode this button does not toggle; the mode popup's options change the
        // selection there.
        if (dialog.isSelectAllRoom) return

        // Every user gets the new state, so users picked one by one are overwritten in both
        // directions.
        dialog.isSelectAll = !dialog.isSelectAll
        if (dialog.isSelectAll) {
            users.forEach {
                it.isSelect = true
            }
            adapter.notifyDataSetChanged()
            // The selected style uses one shape spec with white text. The unselected branch below
            // uses an outline spec with #FE6284 text.
            dialog.findViewById<TextView>(R.id.gift_bar_all_select).background = ShapeAndSelectUtil.createShape(dialog.context, "#FE6284-4")
            dialog.findViewById<TextView>(R.id.gift_bar_all_select).setTextColor("#FFFFFF".toColor())
        } else {
            users.forEach {
                it.isSelect = false
            }
            adapter.notifyDataSetChanged()
            dialog.findViewById<TextView>(R.id.gift_bar_all_select).background = ShapeAndSelectUtil.createShape(dialog.context, "1-#FE708B-1-4")
            dialog.findViewById<TextView>(R.id.gift_bar_all_select).setTextColor("#FE6284".toColor())
        }
        // isSelectAllRoom was checked above, so when this line runs the label is the
        // Live_GiftSelectAll string.
        dialog.findViewById<TextView>(R.id.gift_bar_all_select).text = dialog.activity.getString((dialog.isSelectAllRoom yes R.string.Live_RoomAllMemmer no R.string.Live_GiftSelectAll))
    }
}
