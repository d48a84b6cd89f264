/*
 * Shows the user's withdrawal history as a paged list, with a detail screen opened on tap.
 * onCreate sets up the list and requests the first page. getData then fetches 20 records at a time
 * after the offset_id cursor, on an IO thread with results delivered on the main thread. It
 * formats each record's times, appends the records to the adapter and ends, completes or fails the
 * adapter's load-more state. MyAdapter renders each row under a date header, masks accounts with
 * formatAccount and colours the status by transfer and status codes.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.WithdrawalRecordBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.record.*
import java.text.SimpleDateFormat
import java.util.Date

class WithdrawalRecordActivity : BaseActivity() {

    var myAdapter: MyAdapter? = null
    /**
     * Paging cursor holding the id of the last record loaded; 0 means no page has loaded yet, and
     * onError relies on that to tell a first load from a load-more.
     */
    var offset_id: Long = 0
    private var formart = SimpleDateFormat("MM-dd HH:mm")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTitle.text = getString(R.string.Diamond_TLRecord)
        rc.layoutManager = LinearLayoutManager(this)
        myAdapter = MyAdapter(arrayListOf())
        myAdapter?.setOnItemClickListener { _, _, position ->
            val item = if (myAdapter != null && myAdapter!!.data != null) myAdapter!!.data!![position] else null
            item?.let {
                val intent = Intent(this, WithdrawalDetailActivity::class.java)
                intent.putExtra("data", it)
                startActivity(intent)
            }
        }

        // Load-more reuses getData, which continues from the current offset_id.
        myAdapter?.setOnLoadMoreListener({
            getData()
        }, rc)
        rc.adapter = myAdapter
        getData()
    }

    private fun getData() {
        showLoading()
        PostRequest.getPostRequest().withdrawRecord(offset_id, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ArrayList<WithdrawalRecordBean>>(this) {
                override fun onSuccess(result: ArrayList<WithdrawalRecordBean>) {
                    dismissLoading()
                    if (result.isNotEmpty()) {
                        // The cursor moves to the last returned id before the rows are added, so
                        // the next request starts after this page.
                        offset_id = result[result.size - 1].id
                        result.forEach {
                            // time is multiplied by 1000 because Date takes milliseconds; timeStr
                            // becomes the date key that convert compares to group rows under one
                            // header.
                            it.timeStr = DateUtils.date2yyyyMMdd3(it.time * 1000)
                            it.timeStr1 = formart.format(Date(it.time * 1000))
                        }
                        myAdapter?.addData(result)
                        // A short page marks the end; a full page of exactly 20 keeps load-more
                        // on, and a following empty page ends it through the else branch.
                        if (result.size < 20) {
                            myAdapter?.loadMoreEnd()
                        } else {
                            myAdapter?.loadMoreComplete()
                        }
                    } else {
                        myAdapter?.loadMoreEnd()
                    }
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    dismissLoading()
                    // A failed first page has no load-more in progress, so only later pages report
                    // loadMoreFail; the superclass still handles the error.
                    if (offset_id != 0L)
                        myAdapter?.loadMoreFail()
                    return super.onError(code, t)
                }
            })
    }

    companion object {
        // Masks part of an account (e-mail local part or the middle of a number) for display
        fun formatAccount(account: String?): String {
            account ?: return ""
            return if (account.contains('@')) {
                account.split("@").toMutableList().run {
                    if (this.size > 1 && this[0].length > 3) {
                        val sb = StringBuilder()
                        var f = 0
                        for (i in 0 until this[0].length) {
                            if (i < 3) {
                                sb.append(this[0][i])
                            } else {
                                if (f < 4) {
                                    sb.append("*")
                                    f++
                                }
                            }
                        }
                        sb.append("@")
                        sb.append(this[1])
                        sb.toString()
                    } else {
                        account
                    }
                }
            } else {
                // Other accounts longer than 7 keep the first 3 and last 4 characters with up to 4
                // stars between them. "13812345678" becomes "138****5678", while 12 characters
                // such as "138123456789" also become "138****6789", so the result can be shorter
                // than the input.
                if (account.length > 7) {
                    val sb = StringBuilder()
                    var f = 0
                    for (i in account.indices) {
                        if (i > 2 && i < account.length - 4) {
                            if (f < 4) {
                                sb.append("*")
                                f++
                            }
                        } else {
                            sb.append(account[i])
                        }
                    }
                    sb.toString()
                } else {
                    account
                }
            } }
    }

    inner class MyAdapter(datas: List<WithdrawalRecordBean>) :
        BaseQuickAdapter<WithdrawalRecordBean, BaseViewHolder>(R.layout.item_record, datas) {
        override fun convert(helper: BaseViewHolder, item: WithdrawalRecordBean?) {
            // The header count is subtracted so that index addresses data rather than adapter
            // positions.
            val index = helper.layoutPosition - headerLayoutCount
            item ?: return
            // The date header shows on the first row and wherever the date differs from the
            // previous row's.
            if (index > 0) {
                if (item.timeStr == data[index-1].timeStr) helper.setGone(R.id.tv_title, false)
                else helper.setGone(R.id.tv_title, true)
            } else {
                helper.setGone(R.id.tv_title, true)
            }
           helper.setText(R.id.tv_title, item.timeStr)
            // Channels other than these four set no text on tv.
            when (item.channel) {
                "alipay" -> {
                    helper.setText(
                        R.id.tv,
                        getString(R.string.Withdraw_ToAlipay, formatAccount(item.account))
                    )
                }
                "wechat" -> {
                    helper.setText(
                        R.id.tv,
                        getString(R.string.Withdraw_ToWeChat, formatAccount(item.account))
                    )
                }
                "card" -> {
                    // Cards show only the last 4 characters when longer than 4; otherwise the
                    // account is shown as is.
                    helper.setText(
                        R.id.tv,
                        getString(
                            R.string.Withdraw_ToCard,
                            if ((item.account ?: "").length > 4) item.account?.substring(
                                item.account!!.length - 4,
                                item.account!!.length
                            ) else item.account
                        )
                    )
                }
                "payoneer" -> {
                    helper.setText(
                        R.id.tv,
                        getString(R.string.Withdraw_ToPayoneer, formatAccount(item.account))
                    )
                }
            }
            helper.setText(R.id.tv1, "-${item.diamond}${toText(R.string.Common_Diamond)}")
            helper.setText(R.id.tv_time, item.timeStr1)
            // transfer is checked before status, so a transferred or in-transfer record ignores
            // status. tv2 is visible only when transfer is 1. If no branch matches, the status
            // text and colour are not set here.
            if (item.transfer == 1) {
                helper.setText(R.id.tv_status, getString(R.string.Wd_daoz))
                helper.setTextColor(R.id.tv_status, Color.parseColor("#09BB07"))
                helper.setVisible(R.id.tv2, true)
            } else if (item.transfer == 2) {
                helper.setText(R.id.tv_status, getString(R.string.Withdraw_InTheTransfer))
                helper.setTextColor(R.id.tv_status, Color.parseColor("#00BBFF"))
                helper.setVisible(R.id.tv2, false)
            } else if (item.status == 0) {
                helper.setText(R.id.tv_status, getString(R.string.Wd_BkStateChecking))
                helper.setTextColor(R.id.tv_status, Color.parseColor("#00BBFF"))
                helper.setVisible(R.id.tv2, false)
            } else if (item.status == 2) {
                helper.setText(R.id.tv_status, getString(R.string.Diamond_TLFaild))
                helper.setTextColor(R.id.tv_status, Color.parseColor("#FF696F"))
                helper.setVisible(R.id.tv2, false)
            }
            // money is divided by 100 for display, for example 1250 gives 12.5.
            helper.setText(R.id.tv2, getString(R.string.Withdraw_ActualToAccount, item.money.toFloat() / 100))
        }
    }
    /**
     * The views tvTitle and rc used in onCreate are read from this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.record
    }
}
