/*
 * Lists selectable users in a refreshable, paged list, and the "type" argument picks the source.
 * Type 0 reads recent NIM contacts, while types 1 and 2 fetch the follow list from the server with
 * list kind 0 or 1. Both paths pass their rows to handlerResult, which appends them to dataList
 * through the adapter and decides whether more pages exist. They then call netComplete, which ends
 * a pull-to-refresh. Subclasses supply the adapter through applyGiveAdapter.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.toText
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class BaseSelectGiveFragment : NewBaseFragment() {
    lateinit var listView: LTRecyclerView
    /**
     * Requires fragment arguments with a "type" entry, which is read on first access.
     */
    val type: Int by lazy {
        arguments!!.getInt("type")
    }
    /**
     * Lazy, so the subclass adapter is built on first use in initView, after dataList exists, and
     * it shares that list.
     */
    val adapter by lazy {
        applyGiveAdapter(this, dataList)
    }
    private val dataList = ArrayList<GiveVipItem>()
    fun getDataList() = dataList
    private var limit = 30
    private var nextId: String? = null
    /**
     * A pull-down sets this so the next request starts at offset 0, and netComplete clears it.
     */
    private var getFistLimitData = false
    fun getGetFistLimitData() = getFistLimitData
    override fun initView(root: View) {
        super.initView(root)
        // Recent contacts arrive in one batch, so an unlimited limit makes handlerResult end
        // load-more after that batch.
        if (type == 0)limit = Int.MAX_VALUE
        listView = root as LTRecyclerView
        listView.recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.setOnLoadMoreListener({
            getData()
        }, listView.recyclerView)
        listView.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {}

            override fun down() {
                getFistLimitData = true
                getData()
            }
        })
        listView.adapter = adapter
        val emptyView = View.inflate(activity, R.layout.select_give_empty, null)
        when (type) {
            1 -> {
                val tv = emptyView.findViewById<TextView>(R.id.tv)
                tv.setText(R.string.UserInfo_NotFollowTip.toText())
            }
            2 -> {
                val tv = emptyView.findViewById<TextView>(R.id.tv)
                tv.setText(R.string.UserInfo_NoFansTip.toText())
            }
        }
        adapter.emptyView = emptyView
        listView.setTopRefresh(true)
    }

    private fun getData() {
        when (type) {
            0 -> {
                getTalkedListData()
            }
            1, 2 -> {
                getFansOrFollow()
            }
        }
    }

    private fun getTalkedListData() {
        NIMClient.getService(MsgService::class.java).queryRecentContacts().setCallback(TalkedListCallback(this))
    }

    private fun getFansOrFollow() {
        // The offset is 0 on refresh and the current row count otherwise. With limit 30 and 60
        // rows loaded, a load-more asks for rows starting at 60.
        PostRequest.getPostRequest().getFollowList(
                if (type == 1) 0 else 1, if (getFistLimitData) 0 else dataList.size, limit
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<List<Follow2Bean?>>(this) {
            public override fun onSuccess(result: List<Follow2Bean?>) {
                handlerResult(followCastGiveItem(result))
            }

            override fun onComplete() {
                super.onComplete()
                netComplete()
            }
        })
    }

    open fun handlerResult(result: ArrayList<GiveVipItem>) {
        adapter.addData(result)
        // A full page means more rows may follow: 30 rows at limit 30 keeps load-more on, while 12
        // rows ends it.
        if (result.size >= limit)
            adapter.loadMoreComplete()
        else
            adapter.loadMoreEnd()
    }

    internal fun netComplete() {
        // Only a request started by a pull-down stops the top refresh indicator.
        if (getFistLimitData) {
            getFistLimitData = false
            listView.setTopRefresh(false)
        }
    }

    /** 关注和粉丝列表转换  */
    private fun followCastGiveItem(list: List<Follow2Bean?>): ArrayList<GiveVipItem> {
        val myFollows = ArrayList<GiveVipItem>()
        if (!list.isEmpty()) {
            list.forEach {
                val giveVipItem = GiveVipItem()
                // Throws on a null list entry, and the avatar is null when the entry has no photo.
                giveVipItem.avatar = it!!.photo?.small_url
                giveVipItem.id = it.id
                giveVipItem.nick = it.name
                giveVipItem.vip = it.vip
                myFollows.add(giveVipItem)
            }
        }
        return myFollows
    }

    abstract fun applyGiveAdapter(selectGiveFragment: BaseSelectGiveFragment, list: ArrayList<GiveVipItem>): BaseQuickAdapter<GiveVipItem,BaseViewHolder>

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
