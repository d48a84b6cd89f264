/*
 * Lists users a gift can be given to, using the type, gift_id and gift_type arguments. When the
 * adapter reports a pick, a gift_type of 99 sends an itemUse request, whose GiveGiftNetResult
 * posts to RxBus2 and finishes the activity on success. Any other gift_type opens a
 * SendRingMessageDialog instead. A first-page load replaces the list rather than appending to it.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cp.SendRingMessageDialog
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.SelectGiveGiftActivity
import com.zalrorel.winkchat.view.adapter.SelectGiveGiftAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SelectGiveGiftFragment : BaseSelectGiveFragment() {

    companion object {

        /**
         * The lazy fields below read arguments with !!, so an instance made without this builder
         * throws when they are first read.
         */
        @JvmStatic
        fun newInstance(type: Int, giftId: Int, giftType: Int) =
            SelectGiveGiftFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putInt("gift_id", giftId)
                    putInt("gift_type", giftType)
                }
            }
    }

    private val giftId by lazy {
        arguments!!.getInt("gift_id")
    }
    private val giftType by lazy {
        arguments!!.getInt("gift_type")
    }

    override fun getLayoutId(): Int = R.layout.fragment_give_vip

    /**
     * The adapter is given getDataList(), the same list that handlerResult fills.
     */
    override fun applyGiveAdapter(selectGiveFragment: BaseSelectGiveFragment, list: ArrayList<GiveVipItem>): BaseQuickAdapter<GiveVipItem, BaseViewHolder> {
        return SelectGiveGiftAdapter(
            this,
            getDataList()
        )
    }

    override fun initView(root: View) {
        super.initView(root)
        (adapter as SelectGiveGiftAdapter).callback = object : SelectGiveGiftAdapter.GiveGiftCallBack {
            override fun onGiveCallBack(userId: String, adapterPosition: Int) {
                // A negative id shows an error toast and ends the callback, since the toast call's
                // Unit is returned.
                if (giftId < 0) return showCustomToast(getString(R.string.Mall_IdMustNotBeNull))
                // Stops without a message if the fragment is no longer attached.
                val activity = activity ?: return
                if (giftType == 99){
                    // The request runs on the io scheduler and its result arrives on the main
                    // thread. The fragment is passed as the observer.
                    PostRequest.getPostRequest().itemUse(
                        this@SelectGiveGiftFragment.giftId, userId
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(GiveGiftNetResult(this@SelectGiveGiftFragment, this@SelectGiveGiftFragment, activity))
                }else{
                    val act = (activity as SelectGiveGiftActivity)
                    // activity.finish is handed to the dialog as its callback.
                    SendRingMessageDialog(activity, userId, this@SelectGiveGiftFragment.giftId, { activity.finish() }).show()
                }
            }
        }
    }

    override fun handlerResult(result: ArrayList<GiveVipItem>) {
        // On a first-page load, the old rows are cleared before the base appends the new result.
        if (getGetFistLimitData()) {
            getDataList().clear()
        }
        super.handlerResult(result)
    }
}
