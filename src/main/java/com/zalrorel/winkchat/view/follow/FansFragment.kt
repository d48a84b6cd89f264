/*
 * Shows the current user's fans as a paged list that shares one list instance with FansAdapter.
 * onViewCreated installs a header, an empty view and the adapter, then loads the first page.
 * getData replaces the list when offset is 0 and appends otherwise. up loads from list.size and
 * down reloads from 0. Every resume after the first refetches the whole loaded range in one
 * request, so follow changes made elsewhere appear.
 */
package com.zalrorel.winkchat.view.follow

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.fragment.BaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager

/**粉丝列表
 */
class FansFragment : BaseFragment(), OnUpAndDownListener {
    /**
     * Page size: a page returning exactly 20 items keeps bottom loading enabled.
     */
    val limit = 20


    /**本地数据list*/
    val list = arrayListOf<Follow2Bean>()


    override fun getLayoutId(): Int = R.layout.layout_lt_recyclerview

    /**设置头部的　显示我的粉丝数量*/
    val headView: TextView by lazy {
        // Created on first access, using the activity at that moment as context.
        TextView(activity).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = R.dimen.dp17.toDimenInt()
                topMargin = R.dimen.dp16.toDimenInt()
                bottomMargin = R.dimen.dp12.toDimenInt()
            }
        }
    }

    /**适配器*/
    val adapter: BaseLtAdapterOneType<Follow2Bean> =
        LtRecyclerViewManager.defaultBottomRefreshView.let { bottomView ->
            FansAdapter(list, R.layout.item_follow_or_fans, bottomView, list, R.layout.item_follow_or_fans, bottomView, this)
        }


    /**
     * Left empty because setup needs the view and is done in onViewCreated.
     */
    override fun initView() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty-state view is inflated from layout_fans_no_item; the header row is excluded
        // from data positions.
        val rv = requireView().findViewById<LTRecyclerView>(R.id.rv)
        rv.setNoItemView(requireView().findViewById<LTRecyclerView>(R.id.rv).inflate(R.layout.layout_fans_no_item))
            .setOnUpAndDownListener(this)
            .setAdapter(adapter.addHeadView(headView))
        //头部不作为数据项
        adapter.setHeadsIsItem(false)
        activity?.showLoading()
        // Offset 0 loads the first page and clears any stale rows.
        getData(0)
    }

    /**通知所在Activity刷新关注和粉丝列表*/
    fun refreshActivity() {
        (activity as? FollowAndFansActivity)?.refreshThisAndFollow()
    }

    /**获取数据
     */
    fun getData(offset: Int) {
        val dsl = INetDSL<List<Follow2Bean>>()
        // The first argument stays 1 for this list; offset and limit page through results.
        dsl.function = iPost.getFollowList(1, offset, limit)
        dsl.success {
            val currentActivity = activity
            // Skips UI updates when the fragment has no activity or its activity is finishing.
            if (currentActivity != null && !currentActivity.isFinishing) {
                // A refresh drops old rows, so 40 loaded rows become just the 20 returned.
                if (offset == 0) list.clear()
                list.addAllNotNull(it)
                adapter.notifyDataSetChanged()
                // Stops refreshing; 20 returned keeps load-more on, while 13 turns it off.
                requireView().findViewById<LTRecyclerView>(R.id.rv).setRefresh(false, it.nullSize() == limit)
            }
        }
        // Returns false after stopping the top refresh itself, and true when the activity is gone.
        dsl.error { _, _ ->
            val currentActivity = activity
            if (currentActivity != null && !currentActivity.isFinishing) {
                requireView().findViewById<LTRecyclerView>(R.id.rv).setTopRefresh(false)
                false
            } else {
                true
            }
        }
        private_start(dsl, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The first resume follows onViewCreated, which already loads data, so it is skipped.
     */
    var isFirstResume = true
    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            isFirstResume = false
            return
        }
        val dsl = INetDSL<List<Follow2Bean>>()
        // Uses list.size as the limit so one call covers every loaded row; with 60 rows it asks
        // for offset 0, limit 60.
        dsl.function = iPost.getFollowList(1, 0, list.size)
        dsl.success {
            val currentActivity = activity
            if (currentActivity != null && !currentActivity.isFinishing) {
                // Replaces all rows rather than appending, which keeps positions matching the
                // server order.
                list.clear()
                list.addAllNotNull(it)
                adapter.notifyDataSetChanged()
            }
        }
        private_start(dsl, this)
    }

    /**设置fans数量
     * @param num 数量
     */
    fun setFansNum(num: Int) {
        // getString and creating headView both need the fragment to be attached.
        if (activity == null) return
        // Renders as the IM_FansCount text followed by " :12" for 12 fans.
        headView.text = "${getString(R.string.IM_FansCount)} :$num"
    }

    override fun up() {
        // The next page starts after the loaded rows; with 40 rows the offset is 40.
        getData(list.size)
    }

    override fun down() {
        // Pull-down reloads from the start and replaces the list.
        getData(0)
    }


}
