/*
 * Paging state lives in hotCurPageId: down resets it to -1 and calls up, and up requests the page
 * after it. The new page number is committed only when a response with a result arrives. moments
 * is the shared list that the adapter draws, and it is copied into VodShowActivity's intent
 * together with the current page id.
 */
package com.zalrorel.winkchat.view.vod

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Moment
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.adapter.VodMainAdapter
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The hot videos in two columns (VodMainAdapter), ten a page. A cover opens VodShowActivity at that
 * video; up() loads the next page, as VodShowActivity asks when its viewer nears the end.
 */
class VodMainFragment : NewBaseFragment(), OnUpAndDownListener {
    private val moments = ArrayList<Moment.result>()
    private lateinit var rv: LTRecyclerView
    /** The last page loaded, -1 before the first. */
    private var hotCurPageId = -1

    override fun getLayoutId() = R.layout.activity_vod_main

    override fun initView(rootView: View) {
        rv = rootView.findViewById(R.id.rv)
        rv.setSpanCount(2)
        rv.setAdapter(VodMainAdapter(context, moments) { _, position ->
            startActivity(Intent(context, VodShowActivity::class.java)
                .putExtra(VodShowActivity.VIDEO_LIST, ArrayList(moments))
                .putExtra(VodShowActivity.PLAY_ID, position as Int)
                .putExtra(VodShowActivity.HOT_CUR_MAX_PAGE_ID, hotCurPageId))
        })
        rv.setOnUpAndDownListener(this)
    }

    override fun initData() {
        rv.setTopRefresh(true)
    }

    override fun down() {
        hotCurPageId = -1
        up()
    }

    override fun up() {
        val page = hotCurPageId + 1
        // The offset is the page number times LIMIT_COUNT; for example, after page 2 has loaded,
        // up asks for offset 30 with count 10.
        PostRequest.getPostRequest().getHotMoments(page * LIMIT_COUNT, LIMIT_COUNT).enqueue(object : Callback<Moment> {
            override fun onResponse(call: Call<Moment>, response: Response<Moment>) {
                if (!isAlive) return
                rv.setTopRefresh(false)
                // A missing body or result, like a failure, leaves hotCurPageId unchanged, so the
                // next up asks for the same page again.
                val list = response.body()?.result ?: return
                // A first page replaces the list, which is how down refreshes it; later pages are
                // appended.
                if (page == 0) moments.clear()
                hotCurPageId = page
                moments.addAll(list)
                rv.notifyDataSetChanged()
                // setBottomRefresh gets false when fewer than ten items came back; for example, 7
                // items.
                rv.setBottomRefresh(list.size >= LIMIT_COUNT)
            }

            override fun onFailure(call: Call<Moment>, t: Throwable) {
                if (isAlive) rv.setTopRefresh(false)
            }
        })
    }

    companion object {
        private const val LIMIT_COUNT = 10
    }
}
