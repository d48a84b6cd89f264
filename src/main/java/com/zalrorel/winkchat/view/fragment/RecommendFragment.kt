/*
 * Loads recommendations in pages through iPost.getRecommend and shows them in a two-column
 * LTRecyclerView. Pull-down calls down, which resets sinceId to 0 so the next result replaces the
 * adapter's data. Pull-up calls up, which appends using the sinceId kept from the last page. Like
 * and unlike change the feed item in place only after the request succeeds.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.HomeRecommend
import com.zalrorel.winkchat.model.beans.RecommendItem
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.view.adapter.RecommendAdapter
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The home page's recommendations: feeds and rooms in two columns (RecommendAdapter), paged on
 * from the last feed's id. A feed opens its detail, a heart likes or unlikes it, a room is entered.
 */
class RecommendFragment : BaseFragment(), OnUpAndDownListener {
    private lateinit var adapter: RecommendAdapter
    private lateinit var rc: LTRecyclerView
    /**
     * Paging cursor. 0 means the first page; otherwise it holds the id of the last feed item
     * received, so room items never move it.
     */
    private var sinceId = 0L

    override fun getLayoutId() = R.layout.fragment_recommend

    override fun initView() {
        rc = findViewById(R.id.rc)
        rc.setSpanCount(2)
        adapter = RecommendAdapter(requireContext())
        adapter.setOnItemChildClickListener { _, view, position ->
            val feed = adapter.getItem(position).feed?.feed ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.bottom_click -> startActivity(Intent(context, DynamicDetailActivity::class.java).putExtra("data", feed))
                R.id.praise -> {
                    // Any state other than LOGINED in the pair's first value stops the like here,
                    // before a request is built.
                    if (UserManager.getInstance().judgeLoginAndShowDialog(requireActivity()).first != UserManager.LoginState.LOGINED) {
                        return@setOnItemChildClickListener
                    }
                    val request = if (feed.liked) iPost.feedUnLike(feed.id) else iPost.feedLike(feed.id)
                    // Nothing changes locally until this lambda runs. For example, liked=false and
                    // likes=4 become liked=true and likes=5, and only that row is redrawn.
                    request {
                        feed.liked = !feed.liked
                        feed.likes += if (feed.liked) 1 else -1
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position).room?.room?.let { RoomUtils.enterRoom(activity, it) }
        }
        rc.setAdapter(adapter)
        rc.setOnUpAndDownListener(this)
        rc.setTopRefresh(true)
    }

    override fun down() {
        sinceId = 0L
        getData()
    }

    override fun up() = getData()

    private fun getData() {
        iPost.getRecommend(sinceId, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<HomeRecommend>(this) {
                override fun onSuccess(result: HomeRecommend) {
                    val items: List<RecommendItem> = result.items.orEmpty()
                    // sinceId is still 0 only after down, so the list is replaced; any other value
                    // appends.
                    if (sinceId == 0L) adapter.setNewData(ArrayList(items)) else adapter.addData(items)
                    // If the page has no feed item, sinceId keeps its value and the next up asks
                    // again from the same point.
                    items.lastOrNull { it.feed?.feed != null }?.let { sinceId = it.feed.feed.id }
                    rc.setTopRefresh(false)
                    // A short page, for example 12 of 20, turns bottom loading off.
                    rc.setBottomRefresh(items.size >= PAGE_SIZE)
                }

                override fun onError(code: Int, e: Throwable): Boolean {
                    rc.setTopRefresh(false)
                    // Only the top indicator is reset on error, and the bottom state and sinceId
                    // stay as they were.
                    return super.onError(code, e)
                }
            })
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
