/*
 * Invoked with the dialog's inflated view and the dialog itself, it binds one right's icon, title
 * and description, picks a list adapter from the right's type and wires the close button. The
 * activity is passed only to the entrance-effect adapter.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter

/**
 * Fills the dialog of one VIP right: its icon, title and description, and for types 1 to 3 the
 * per-level list (1 badges, 2 entrance effects, 3 avatar frames); type 0 has no list.
 */
class ShowDialogCallback(private val activity: VIPActivity,
                         private val bean: VIPDataBean.Rights) : (View, Dialog) -> Unit {
    override fun invoke(view: View, dialog: Dialog) {
        view.findViewById<ImageView>(R.id.iv_privilege_icon).loadUrlNew(bean.icon)
        view.findViewById<TextView>(R.id.tv_privilege_title).text = bean.title
        view.findViewById<TextView>(R.id.tv_privilege_desc).text = bean.desc
        // A null items list becomes empty and null entries are dropped, so the adapters never
        // receive a null element; an empty list still gets an adapter for types 1 to 3.
        val items = bean.items?.filterNotNull() ?: emptyList()
        val adapter = when (bean.type) {
            1 -> VipDialogBadgeAdapter(items, R.layout.item_vip_dialog1)
            2 -> VipDialogEntranceEffectAdapter(items, R.layout.item_vip_dialog2, activity)
            3 -> VipDialogAvatarFrameAdapter(items, R.layout.item_vip_dialog3)
            else -> null
        }
        view.findViewById<RecyclerView>(R.id.rv_privilege).run {
            visibility = if (adapter == null) View.GONE else View.VISIBLE
            // For type 0 or any other type no adapter is set, and the list stays hidden by the
            // line above; otherwise setOrientationAdapter receives the adapter and 3.
            adapter?.let { setOrientationAdapter(it, 3) }
        }
        view.findViewById<View>(R.id.tv_privilege_close).setOnClickListener { dialog.dismiss() }
    }
}
