/*
 * Shows the room's mic waiting list in a bottom popup and sends the join, cancel and accept
 * requests. setDatas hands in the list object; add, remove and clearMicrListAndWaitList only
 * redraw rows and refresh the title's count, so the caller must change the list before calling
 * them. isApplyed records whether this user has a pending request and picks what the bottom button
 * sends; show and updateState set it, and successful replies update it through updateState.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.view.audio.room.AudienceAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The mic waiting list of a room. A manager sees who waits and puts them on the mic; anyone else
 * asks for a seat or takes the request back. Its list is the waiting list of MicrListManager: the
 * room screen hands it over in setDatas and tells of each change through add, remove and
 * clearMicrListAndWaitList.
 */
class WaitingMicroPopupWindow(private val activity: BaseAudioRoomActivity, private val roomId: String) :
    PopupWindow(View.inflate(activity, R.layout.pop_waiting_micro, null), ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    private val adapter = WaitAdapter()
    private var isApplyed = false

    /**
     * Reads the adapter's current list size, so it counts the caller's change as soon as it is
     * made, before any redraw.
     */
    val waittingCount: Int
        get() = adapter.data.size

    init {
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        contentView.findViewById<RecyclerView>(R.id.rvWaiting).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
        contentView.findViewById<TextView>(R.id.tvApply).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // isApplyed flips only on a successful reply, so a failed request leaves the
                // button as it was.
                if (isApplyed) cancelApply() else apply()
            }
        })
    }

    fun show(anchor: View, userStyle: RoomUserStyle, isApplyed: Boolean, isLinked: Boolean) {
        // Set before updateState, which reads isManager to hide the button; the full redraw then
        // shows or hides each row's accept button for the new role.
        adapter.isManager = userStyle.isManager
        adapter.notifyDataSetChanged()
        updateState(isApplyed, isLinked)
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    /**
     * The ask button reads Join while this user has not asked, Cancel after; it is gone while the
     * user is on a seat and for managers, who pick from the list instead.
     */
    fun updateState(isApplyed: Boolean, isLinked: Boolean) {
        this.isApplyed = isApplyed
        contentView.findViewById<TextView>(R.id.tvApply).apply {
            setText(if (isApplyed) R.string.Common_Cancel else R.string.Live_JoinMic)
            // For example a manager or a seated user sees no button; only a user off the mics who
            // is not a manager can ask or cancel.
            visibility = if (isLinked || adapter.isManager) View.GONE else View.VISIBLE
        }
    }

    fun setDatas(data: List<UserInfo>) {
        adapter.setNewData(data)
        showCount()
    }

    /**
     * A user was added at the end of the list.
     */
    fun add() {
        // Assumes the user is already appended: with four users now in the list, row 3 is
        // announced as inserted.
        adapter.notifyItemInserted(waittingCount - 1)
        showCount()
    }

    /**
     * The user at index left the list.
     */
    fun remove(index: Int) {
        // index is the user's old position, and the list must no longer hold them when this runs.
        adapter.notifyItemRemoved(index)
        showCount()
    }

    fun clearMicrListAndWaitList() {
        adapter.notifyDataSetChanged()
        showCount()
    }

    private fun showCount() {
        // The current count is formatted into Live_WaitCount, 0 for an empty list.
        contentView.findViewById<TextView>(R.id.tvTitle).text =
            String.format(activity.getString(R.string.Live_WaitCount), waittingCount)
    }

    private fun apply() {
        // Sent on the io scheduler with the reply handled on the main thread, so updateState can
        // touch views.
        PostRequest.getPostRequest().applyMicr(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSuccess(result: Boolean) {
                    // A false reply changes nothing, so the button keeps offering Join.
                    if (result) {
                        (activity as AudienceAudioRoomActivity).onApplyMircSucess()
                        updateState(true, false)
                    }
                }
            })
    }

    private fun cancelApply() {
        PostRequest.getPostRequest().cancelApplyMicr(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        (activity as AudienceAudioRoomActivity).onCancelApplyMircSucess()
                        updateState(false, false)
                    }
                }
            })
    }

    /**
     * A manager takes a waiting user on the mic; the server's sit event then moves them from the
     * list to a seat.
     */
    private fun accept(user: UserInfo) {
        PostRequest.getPostRequest().acceptApplyMicr(roomId, user.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Int>(activity) {
                override fun onSuccess(result: Int) {
                    activity.showCustomToast(activity.getString(R.string.Live_DoSuccess))
                }
            })
    }

    inner class WaitAdapter : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_waiting_micro, ArrayList()) {
        var isManager = false

        override fun convert(helper: BaseViewHolder, item: UserInfo) {
            helper.getView<ImageView>(R.id.iv_head).loadUrl(item.photo?.small_url)
            helper.setText(R.id.tv_name, item.name)
            // The accept button shows only for managers, following isManager at bind time.
            helper.setGone(R.id.tv_accept, isManager)
            // A new listener per bind makes a reused row accept the user it shows now, not an
            // earlier one.
            helper.getView<View>(R.id.tv_accept).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    accept(item)
                }
            })
        }
    }
}
