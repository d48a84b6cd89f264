/*
 * Lists the user's coupons page by page: getData requests page pageNum of size pageSize on an IO
 * thread and hands the result to initAdapter on the main thread. initAdapter appends the items and
 * decides, from how full the page was, whether the adapter's load-more footer completes, ends or
 * is turned off. The load-more callback bumps pageNum before fetching, and a failed load-more
 * steps it back so the same page is asked for again. Subscriptions are filed under Tag in
 * DisposableManager and cleared in onDestroy, and CouponAdapter renders each coupon's expiry,
 * amount and status.
 */
package com.zalrorel.winkchat.view.user

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.DisposableManager
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.CouponBean
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

class MyCouponActivity : BaseActivity() {
    /**
     * Key under which every subscription of this screen is stored and later cleared.
     */
    private var Tag = this::class.java.name
    private var adapter: CouponAdapter? = null
    /**
     * Zero-based page index; 0 is the first request.
     */
    private var pageNum = 0
    private var pageSize = 10
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(androidx.media.R.id.title).text = getString(R.string.RedPacket_MyCoupons)
        findViewById<ImageView>(R.id.navi_back).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }
        })
        // Shown by the adapter while it holds no items.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.normal_list_empty_view, null)
        emptyView.findViewById<ImageView>(R.id.empty_img).setImageResource(R.mipmap.empty_my_coupon)
        emptyView.findViewById<TextView>(R.id.empty_alert).setText(R.string.RedPacket_YouNoCoupon)
        findViewById<RecyclerView>(R.id.rc).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc).addItemDecoration(
            ItemDividerLinearLayout(
                toColor(R.color.transparent),
                toDimen(R.dimen.dp10).toInt()
            )
        )
        adapter = CouponAdapter()
        adapter!!.setEmptyView(emptyView)
        findViewById<RecyclerView>(R.id.rc).adapter = adapter
        // Incremented first so getData asks for the next page; onError undoes it if that request
        // fails.
        adapter?.setOnLoadMoreListener({
            pageNum++
            getData()
        }, findViewById(R.id.rc))
        getData()
    }

    private fun initAdapter(list: BaseBean<List<CouponBean>>) {
        // A response flagged not ok adds nothing and leaves the load-more state as it was.
        if (!list.isOk)
            return
        adapter?.addData(list.result)
        // On the first page a short result means there is nothing more, so load-more is switched
        // off; e.g. 7 coupons with pageSize 10 disable it. On later pages 7 items call loadMoreEnd
        // and 10 call loadMoreComplete so another request can be triggered.
        if (pageNum == 0) {
            if (list.result.size < pageSize)
                adapter?.setEnableLoadMore(false)
        } else if (list.result.size < pageSize) {
            adapter?.loadMoreEnd()
        } else {
            adapter?.loadMoreComplete()
        }
    }

    private fun getData() {
        PostRequest.getPostRequest().myCoupon(pageNum, pageSize).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BaseBean<List<CouponBean>>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    // Registered so onDestroy can reach it through the same Tag.
                    DisposableManager.getInstance().add(Tag, d)
                }

                override fun onNext(t: BaseBean<List<CouponBean>>) {
                    initAdapter(t)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    // Only load-more requests are rolled back; a failure of the first page leaves
                    // pageNum at 0 and the list as it was.
                    if (pageNum > 0) {
                        pageNum--
                        adapter?.loadMoreFail()
                    }
                }
            })
    }

    override fun onDestroy() {
        // Drops the subscriptions filed under Tag in onSubscribe before the activity's own
        // teardown.
        DisposableManager.getInstance().clear(Tag)
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.activity_my_coupon

    private inner class CouponAdapter(list: List<CouponBean> = ArrayList()) :
        BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.item_my_coupon, list) {
        /**
         * Formats expiry dates as year-month-day in the device's default locale and time zone.
         */
        private val format = SimpleDateFormat("yyyy-MM-dd")
        override fun convert(helper: BaseViewHolder, item: CouponBean) {
            // expired_at holds Unix seconds and 0 means the coupon never expires; otherwise it is
            // multiplied by 1000 for Date, so 86400 seconds become 86400000 ms.
            if (item.expired_at == 0L) {
                helper.setText(
                    com.zalrorel.winkchat.store2.R.id.tv_time,
                    this@MyCouponActivity.getString(R.string.Mall_EffectForever)
                )
            } else {
                helper.setText(
                    com.zalrorel.winkchat.store2.R.id.tv_time, String.format(
                        toText(R.string.RedPacket_CouponDate),
                        format.format(Date(item.expired_at * 1000))
                    )
                )
            }
            helper.setText(com.zalrorel.winkchat.store2.R.id.tv_num, item.coin.toString())
            // The coin value is shown twice: bare in tv_num and inside the RedPacket_BuyCoinAdd
            // template in tv_content.
            helper.setText(
                com.zalrorel.winkchat.store2.R.id.tv_content, String.format(
                    toText(R.string.RedPacket_BuyCoinAdd),
                    item.coin
                )
            )
            // Status 0 shows the normal background with the overlay hidden; status 2 shows the
            // greyed background and an overlay image picked by UI language. Any other status sets
            // none of these views.
            if (item.status == 0) {
                helper.setVisible(R.id.iv_disable, false)
                helper.setBackgroundRes(R.id.ll_item, R.mipmap.img_yhq)
                helper.setTextColor(com.zalrorel.winkchat.store2.R.id.tv, Color.parseColor("#333333"))
            } else if (item.status == 2) {
                helper.setVisible(R.id.iv_disable, true)
                helper.setBackgroundRes(R.id.ll_item, R.mipmap.img_yhq_h)
                if (LanguageManager.isEnglish()) {
                    helper.setImageResource(R.id.iv_disable, R.mipmap.img_ygq_en)
                } else {
                    helper.setImageResource(R.id.iv_disable, R.mipmap.img_ygq_zh)
                }
                helper.setTextColor(com.zalrorel.winkchat.store2.R.id.tv, Color.parseColor("#333333"))
            }
        }
    }
}
