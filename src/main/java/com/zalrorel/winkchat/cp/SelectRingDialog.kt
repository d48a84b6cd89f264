/*
 * Lets the user pick one ring from a horizontal list and then send it. Tapping a row records its
 * position in the adapter's selectPosi and redraws the whole list, so only that row shows as
 * selected. The send button needs a selection. When isSelf is set, it starts
 * SelectGiveGiftActivity with the chosen ring's item_id; otherwise it shows SendRingMessageDialog
 * with userId, that item_id and callBack.
 */
package com.zalrorel.winkchat.cp

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.SelectGiveGiftActivity

class SelectRingDialog(var activity: BaseActivity, var rings: List<PropListBean>, var userId: String, var isSelf: Boolean, var callBack: () -> Unit) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_ring)
        window?.setLayout(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<RecyclerView>(R.id.rc).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        rings ?: dismiss()

        val adapter = MyAdapter(rings)
        findViewById<RecyclerView>(R.id.rc).adapter = adapter
        // Every row is rebound on a tap, so the old choice clears. For example, tapping row 2
        // after row 0 rebinds both: row 0 becomes unselected and row 2 selected.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.selectPosi = position
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_send).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // selectPosi starts at -1, so pressing send before any tap shows the CP_SelectRing
                // toast and leaves the dialog open.
                if (adapter.selectPosi < 0)
                    showToast(R.string.CP_SelectRing)
                else {
                    dismiss()
                    // callBack is never called here; it is only handed on to SendRingMessageDialog
                    // on the path for another user.
                    if (isSelf) {
                        showGiveGiftDialog(adapter.data[adapter.selectPosi].item_data.item_id)
                    } else {
                        SendRingMessageDialog(activity, userId, adapter.data[adapter.selectPosi].item_data.item_id, callBack)
                                .show()
                    }

                }
            }
        })
    }

    private fun showGiveGiftDialog(ringId: Int) {
        val intent = Intent(activity, SelectGiveGiftActivity::class.java)
        intent.putExtra(SelectGiveGiftActivity.SELECT_GIFT_ID, ringId)
        activity.startActivity(intent)
        dismiss()
    }

    inner class MyAdapter(list: List<PropListBean>) : BaseQuickAdapter<PropListBean, BaseViewHolder>(R.layout.item_select_ring, list) {
        /**
         * Index into data of the chosen ring, or -1 when nothing is picked; it is written only by
         * the item click listener.
         */
        var selectPosi = -1

        override fun convert(helper: BaseViewHolder, item: PropListBean) {
            val iv = helper.getView<ImageView>(com.zalrorel.winkchat.store2.R.id.iv)

            iv.loadUrl(item.item_type?.video?.cover?.small_url)
            val item = helper.getView<ViewGroup>(R.id.item)
            // The row view item is marked selected only when its layoutPosition equals selectPosi,
            // which drives the selected look on rebind.
            item.isSelected = selectPosi == helper.layoutPosition
        }

    }

}
