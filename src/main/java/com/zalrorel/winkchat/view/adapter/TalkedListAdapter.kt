/*
 * Binds each Talked record into a card showing photo, up to five tags, online state, gender, age,
 * date, rating and follow state, with outer margins on the first and last cards. Click handlers
 * delete an item through the fragment and drop it locally, open the report sheet through
 * ReportClick, log a video request, open a P2P chat, or toggle following. alertReportDialog is
 * state shared with ReportClick and ReportInitView: ReportClick stores the sheet, ReportInitView
 * dismisses it and sets it to null. onResume asks the server for the follow states of all listed
 * users and rebinds every card.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.Talked
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.module.chat.call.VideoChatExtras
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toListSize
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.fragment.TalkedListFragment
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import io.reactivex.Observable
import kotlinx.android.synthetic.main.item_talked.*

class TalkedListAdapter(
    list: List<Talked>,
    private val firstAndLastMargin: Int,
    internal val activity: FragmentActivity,
    internal val fragment: TalkedListFragment
) : BaseAdapterOneType<Talked>(list, R.layout.item_talked) {
    // Read from dp12 on the first bind; 0 means it has not been read yet.
    var margin: Int = 0
    // Holds the report sheet opened by ReportClick until ReportInitView dismisses it and sets it
    // to null.
    internal var alertReportDialog: AlertDialog? = null

    override fun setData(v: ViewFind, b: Talked, i: Int, h: BaseLtViewHolder) {
        if (margin == 0) {
            margin = v.context.resources.getDimension(R.dimen.dp12).toInt()
        }
        v.ivBackground.loadUrl(b.user?.photo?.big_url, holdError = true)
        // tvTagN shows only when there are at least N tags, so three tags show tvTag1 to tvTag3
        // and hide the other two.
        v.tvTag1.setShow(nullSize(b.user?.tags) >= 1)
        v.tvTag2.setShow(nullSize(b.user?.tags) >= 2)
        v.tvTag3.setShow(nullSize(b.user?.tags) >= 3)
        v.tvTag4.setShow(nullSize(b.user?.tags) >= 4)
        v.tvTag5.setShow(nullSize(b.user?.tags) >= 5)
        for (index in 0.toListSize(b.user?.tags)) {
            // Indexes above 4 map to no view, so tags after the fifth are dropped.
            val tagView = when (index) {
                0 -> v.tvTag1
                1 -> v.tvTag2
                2 -> v.tvTag3
                3 -> v.tvTag4
                4 -> v.tvTag5
                else -> null
            }
            tagView?.text = b.user?.tags!![index].word
        }
        // INVISIBLE keeps the icon's space in the layout.
        v.ivOnline.visibility = if (b.user?.isOnline() == true) View.VISIBLE else View.INVISIBLE
        v.tvName.text = b.user?.name
        v.ivCc.loadGq(b.user?.cc)
        when (b.user?.isGender()) {
            1 -> {
                v.ivSex.setShow(true)
                v.ivSex.setImageResource(R.mipmap.icon_m)
            }
            2 -> {
                v.ivSex.setShow(true)
                v.ivSex.setImageResource(R.mipmap.icon_wm)
            }
            else -> v.ivSex.setShow(false)
        }
        // A missing user shows age 0.
        v.tvAge.text = (b.user?.isAge() ?: 0).toString()
        // time is read as seconds and multiplied by 1000 for milliseconds; non-numeric text
        // becomes 0.
        v.tvDate.text = DateUtils.date2yyyyMMddHHmmss((b.time.toIntOrNull() ?: 0) * 1000L)
        // A negative star value shows as 4.0.
        v.rb.rating = if (b.star < 0) 4.0f else b.star
        FollowUtil.viewState3(v.ivAdd, FollowUtil.isFollow(b.user?.follow_state ?: 0))

        // The first and last items use the outer margin on their outer side
        val params = v.view.layoutParams as RecyclerView.LayoutParams
        when (i) {
            // A one-item list is both first and last, so both sides get firstAndLastMargin. With
            // three items: index 0 gets outer/margin, index 1 margin/margin, index 2 margin/outer.
            0 -> if (i == nullSize(list) - 1) {
                params.leftMargin = firstAndLastMargin
                params.rightMargin = firstAndLastMargin
            } else {
                params.leftMargin = firstAndLastMargin
                params.rightMargin = margin
            }
            nullSize(list) - 1 -> {
                params.leftMargin = margin
                params.rightMargin = firstAndLastMargin
            }
            else -> {
                params.leftMargin = margin
                params.rightMargin = margin
            }
        }
        // The clicked position's id goes to the fragment, with 0 when it is not numeric. The item
        // is then removed from the list and the removal is animated.
        setViewClick(h, v.ivDelete, isCheckNetWork = true, listener = {
            val id = list[it].id
            fragment.deleteTalked(id.toLongOrNull() ?: 0L)
            list?.removeAt(it)
            notifyItemRemoved(it)
        })

        // ReportClick keeps the opened sheet in alertReportDialog.
        setViewClick(h, v.ivReport, listener = ReportClick(this))

        // Sets the shared VideoChatExtras.call_referer before logging the event.
        setViewClick(h, v.ivVideo, isCheckNetWork = true, listener = {
            VideoChatExtras.call_referer = 4
            v.context.actionEvent2("msg_we_talked_request_video")
        })
        setViewClick(h, v.ivMsg, isCheckNetWork = true, listener = { position ->
            activity.startActivity(Intent(activity, P2PChatActivity::class.java).apply {
                // The chat session is keyed by the clicked item's user id and labelled with their
                // name.
                putExtra("sessionId", list!![position].user?.id)
                putExtra("sessionName", list!![position].user?.name)
            })
            v.context.actionEvent2("msg_we_talked_chat")
        })

        setViewClick(h, v.ivAdd, isCheckNetWork = true, listener = {
            if (v.ivAdd.getTag(v.ivAdd.id) == true) {
                // The activity must implement INetObserver; otherwise the cast throws.
                val observer = activity as INetObserver
                val observable: Observable<NetBean<FollowBean>> =
                    iPost.follow(list!![it].user?.id.toString(), 1)
                val dsl = INetDSL<FollowBean>()
                dsl.function = observable
                dsl.success { bean: FollowBean? ->
                    showToast(R.string.Chat_UnfollowSuccess)
                    val followState = bean?.follow_state ?: 0
                    // The icon is redrawn from the returned follow_state, with 0 when the response
                    // is null.
                    FollowUtil.viewState3(v.ivAdd, FollowUtil.isFollow(followState))
                }
                private_start(dsl, observer)
            } else {
                // The callback redraws the icon from the new state and then logs the add-friend
                // event.
                FollowUtil.follow(activity as INetObserver, list!![it].user?.id.toString()) { state ->
                    FollowUtil.viewState3(v.ivAdd, FollowUtil.isFollow(state))
                    v.context.actionEvent2("msg_we_talked_add_friends")
                }
            }
        })
    }

    fun onResume(activity: FragmentActivity?) {
        // All listed user ids are sent as one JSON array.
        startRequest(iPost.getFollowPeerState(list.map { it.user?.id }.toJson())) {
            // Results that arrive after the activity is gone or finishing are ignored.
            if (activity == null || activity.isFinishing) return@startRequest

            it?.forEach {
                // Each result updates only the first item with a matching peer_userid; ids with no
                // match are skipped.
                list?.firstOrNull { item -> item.user?.id == it?.peer_userid }?.user?.follow_state = it.follow_state
            }
            notifyDataSetChanged()
        }
    }

}

/**
 * Opens the report dialog for the clicked item.
 */
internal class ReportClick(val adapter: TalkedListAdapter) : (Int) -> Unit {
    /**
     * Called with the clicked position, which ReportInitView later uses to pick the reported user.
     */
    override fun invoke(position: Int) {
        adapter.alertReportDialog = DialogUtil.showReportBottomDialog(adapter.activity, ReportInitView(this, position))
    }
}
