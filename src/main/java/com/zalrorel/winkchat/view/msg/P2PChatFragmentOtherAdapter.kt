/*
 * Binds the rows of the chat's other panel and runs the action each row stands for. Each row shows
 * the icon resource and the label of its pair. A tap closes the panel through otherPanel.fragment
 * and looks up the tapped index in listInlined. Keyed by the icon id, it then gates choosing a
 * photo, starting a call or showing the gift dialog behind YxUtil's checkIsBlackOfDialog, each
 * with its own title and message strings.
 */
package com.zalrorel.winkchat.view.msg

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.avchat.AudioChatActivity
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.module.gift.IActiveListener
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

/**
 * Adapter for the "other" panel. Each item pairs an icon resource id with its label text.
 */
class P2PChatFragmentOtherAdapter(
    private val list: MutableList<Pair<Int, String>>,
    private val itemLayoutId: Int,
    items: MutableList<Pair<Int, String>>,
    layoutId: Int,
    private val listInlined: MutableList<Pair<Int, String>>,
    private val otherPanel: P2PChatFragmentOtherPanel,
) : BaseAdapterOneType<Pair<Int, String>>(items, layoutId) {
    /**
     * A null pair t throws at the !! before the label is set.
     */
    override fun setData(
        v: ViewFind,
        t: Pair<Int, String>?,
        position: Int,
        h: BaseLtViewHolder,
    ) {
        (v as Fragment).requireView().findViewById<ImageView>(R.id.ivItemP2pOther)
            .setImageResource(t?.first!!)
        (v as Fragment).requireView().findViewById<TextView>(R.id.tvItemP2pOther).text = t.second
        // A click dispatches on listInlined[position].first, so listInlined must stay in the same
        // order as the adapter items.
        setViewClick(h) {
            // The panel is closed before any action. An icon that matches no branch only closes
            // it.
            otherPanel.fragment.closeOther()
            // The index passed in by setViewClick picks the entry, and an index past the end of
            // listInlined throws IndexOutOfBoundsException.
            when (listInlined[it].first) {
                // The branches are keyed on the drawable ids set in P2PChatFragmentOtherPanel, so
                // changing an icon there means changing its branch here too.
                R.mipmap.icon_photo -> {
                    // Each action runs only if checkIsBlackOfDialog lets its callback run.
                    YxUtil.getInstance().checkIsBlackOfDialog(
                        otherPanel.fragment.activity,
                        otherPanel.fragment.sessionId,
                        otherPanel.fragment.resources.getString(R.string.Black_SendMessageTitle),
                        otherPanel.fragment.resources.getString(R.string.IM_RemoveBlockAndSendMessage)
                    ) {
                        // This runs only after the check lets the callback run, and choosing the
                        // photo is left to the fragment.
                        otherPanel.fragment.choosePhoto()
                    }
                }
                R.mipmap.icon_call -> {
                    // This branch reads its strings with fragment.getString, which gives the same
                    // text as resources.getString in the other branches.
                    YxUtil.getInstance().checkIsBlackOfDialog(
                        otherPanel.fragment.activity,
                        otherPanel.fragment.sessionId,
                        otherPanel.fragment.getString(R.string.Black_SendVideoTitle),
                        otherPanel.fragment.getString(R.string.IM_RemoveBlockAndVideoCall)
                    ) {
                        // The fragment may have died while the dialog was open, so no call is
                        // started then.
                        if (!otherPanel.fragment.isAlive) return@checkIsBlackOfDialog
                        // With no activity, no call starts. The cast throws if the activity is not
                        // a BaseActivity.
                        otherPanel.fragment.activity?.let { it1 ->
                            AudioChatActivity.fastCall(
                                it1 as BaseActivity,
                                otherPanel.fragment.sessionId,
                                3
                            )
                        }
                    }
                }
                R.mipmap.icon_gift3 -> {
                    YxUtil.getInstance().checkIsBlackOfDialog(
                        otherPanel.fragment.activity,
                        otherPanel.fragment.sessionId,
                        otherPanel.fragment.resources.getString(R.string.VIP_GiveVip),
                        otherPanel.fragment.resources.getString(R.string.IM_RemoveBlockAndSendGift)
                    ) {
                        // The gift dialog is skipped if the activity is null. emoticonListener
                        // must be an IActiveListener, or the cast throws.
                        otherPanel.fragment.activity?.let { it1 ->
                            GiftDialog.otherShow(
                                it1 as BaseActivity,
                                otherPanel.fragment.emoticonListener,
                                21
                            )
                        }
                    }
                }
            }
        }
    }
}
