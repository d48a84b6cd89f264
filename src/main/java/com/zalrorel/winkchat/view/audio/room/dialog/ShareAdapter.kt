/*
 * Renders each share target in the dialog's horizontal row as an icon and a label, both taken from
 * resource ids held in the item.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toText

class ShareAdapter(layoutResId: Int, data: MutableList<RoomInviteDialog.ItemInfo>) :
    BaseQuickAdapter<RoomInviteDialog.ItemInfo, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: RoomInviteDialog.ItemInfo) {
        // name is a string resource id, which toText turns into displayable text.
        helper.setText(R.id.name, item.name.toText())
        helper.getView<ImageView>(R.id.icon).setImageResource(item.icon)
    }

}
