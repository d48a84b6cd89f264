/*
 * Binds one fan row of the invite dialog's list: an avatar, a nickname, and an invite button whose
 * label and enabled state follow the item's invited flag.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.store2.R
import com.zalrorel.winkchat.utils.extend.loadUrlInFragment

class FansAdapter(val dialog: RoomInviteDialog, layoutResId: Int, data: MutableList<RoomInviteDialog.FansInfo>) :
    BaseQuickAdapter<RoomInviteDialog.FansInfo, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: RoomInviteDialog.FansInfo?) {
        if (item == null) return
        helper.getView<View>(R.id.avatar).loadUrlInFragment(item.avatar, dialog, false, "true")
        helper.setText(R.id.nickName, item.nick)
        // After a successful invite the button is disabled, so the same row cannot send the
        // request again.
        helper.getView<TextView>(com.zalrorel.winkchat.R.id.invite).isEnabled = !item.invited
        // Registering the button sends its taps to the dialog's item-child click listener, which
        // posts the invite.
        helper.addOnClickListener(com.zalrorel.winkchat.R.id.invite)
        helper.setText(
            com.zalrorel.winkchat.R.id.invite,
            dialog.getString(if (item.invited) com.zalrorel.winkchat.R.string.Invite_HaveInvited else com.zalrorel.winkchat.R.string.Invite_invite)
        )
    }

}
