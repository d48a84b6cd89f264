/*
 * Shows a bottom dialog that lists the user's coupons page by page and lets them pick one or none.
 * show builds the dialog through CouponInitView. getData requests a page via myCoupon on the IO
 * scheduler, and initAdapter handles the reply on the main thread: page 0 creates the adapter and
 * later pages are appended. Subscriptions are registered under Tag and cleared when the dialog is
 * dismissed. The public fields dialog, rc, adapter and iv_not_use are shared with the separate
 * click listener classes.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.DisposableManager
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.CouponBean
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.toText

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

class SelectCouponDialog {
    var dialog: Dialog? = null
    var rc: RecyclerView? = null
    var adapter: CouponAdapter? = null
    /**
     * Zero-based page index: a load-more request raises it, and a failed load-more lowers it
     * again.
     */
    private var pageNum = 0
    var iv_not_use: ImageView? = null
    private var pageSize = 10
    /**
     * Key under which this dialog's request subscriptions are added to and cleared from
     * DisposableManager.
     */
    private var Tag: String = this::class.java.name
    fun show(context: Activity, select: (CouponBean?)-> Unit){
        dialog = DialogUtil.showBottomDialog(context, R.layout.dialog_select_coupon, CouponInitView(this, context, select))
        dialog?.setCancelable(false)
        // Any dismissal, by either listener, clears the subscriptions added under Tag.
        dialog?.setOnDismissListener {
            DisposableManager.getInstance().clear(Tag)
        }
        dialog?.show()
    }


    private fun initAdapter(result: BaseBean<List<CouponBean>>) {
        // A reply that is not ok changes nothing, and pageNum keeps its raised value.
        if (!result.isOk) return
        var list = mutableListOf<CouponBean>()
        // Only coupons with status 0 are listed, but the page-size checks below use the unfiltered
        // result size.
        result.result.forEach {
            if(it.status == 0){
                list.add(it)
            }
        }
        if (pageNum == 0) {
            adapter = CouponAdapter(list)
            adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    pageNum++
                    getData()
                }
            }, rc)
            // A short first page means nothing more to load, e.g. 7 results against pageSize 10
            // turns load-more off.
            if (result.result.size < pageSize) {
                adapter?.setEnableLoadMore(false)
            }
            adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int) {
                    // Choosing a coupon clears "not use", so the two choices stay exclusive.
                    iv_not_use?.isSelected = false
                    // The qualified reference is needed because the callback's adapter parameter
                    // hides the field.
                    this@SelectCouponDialog.adapter?.setSelectedPosition(position)
                }

            })
            rc?.adapter = adapter
        } else {
            adapter?.addData(list)
            // A short page ends paging for good; a full page lets the adapter ask for the next
            // one.
            if(result.result.size < pageSize) {
                adapter?.loadMoreEnd()
            }else{
                adapter?.loadMoreComplete()
            }
        }
    }
    fun getData(){
        PostRequest.getPostRequest().myCoupon(this.pageNum, this.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BaseBean<List<CouponBean>>>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        DisposableManager.getInstance().add(Tag, d)
                    }

                    override fun onNext(t: BaseBean<List<CouponBean>>) {
                        initAdapter(t)
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        // Rolling back a failed later page lets a retry request the same page
                        // again; a first-page failure changes nothing.
                        if(pageNum > 0){
                            pageNum--
                            adapter?.loadMoreFail()
                        }
                    }

                })
    }


    class CouponAdapter(list: List<CouponBean>): BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.item_dialog_coupon, list){
        private val format = SimpleDateFormat("yyyy-MM-dd")
        override fun convert(helper: BaseViewHolder, item: CouponBean) {
            // expired_at is in seconds and is scaled to milliseconds as a Long.
            val time = format.format(Date(item.expired_at * 1000L))
            helper.setText(R.id.tv_time, String.format(toText(R.string.RedPacket_CouponDate), time))
            helper.setText(R.id.tv_num, item.coin.toString())
            helper.setText(R.id.tv_content, String.format(toText(R.string.RedPacket_BuyCoinAdd), item.coin))
            val ivUse = helper.getView<ImageView>(R.id.iv_use)
            ivUse.isSelected = item.isSelected
            if(item.status == 0){
                helper.setBackgroundRes(R.id.ll_item, R.mipmap.img_yhq)
            }
        }

        /**
         * -1 means no coupon row is selected.
         */
        var selectedPos = -1

        /**
         * Marks only row pos as selected, so -1 clears every row; notifyDataSetChanged rebinds all
         * rows so each icon shows its new state.
         */
        fun setSelectedPosition(pos: Int){
            this.selectedPos = pos
            for (i in 0 until data.size){
                data[i].isSelected = pos == i
            }
            notifyDataSetChanged()
        }
    }
}
