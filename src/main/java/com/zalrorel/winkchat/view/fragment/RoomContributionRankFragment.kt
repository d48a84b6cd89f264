package com.zalrorel.winkchat.view.fragment

import android.view.View
import android.widget.FrameLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.BaseLazyFragment
import com.zalrorel.winkchat.model.beans.RoomRankBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.audio.room.adapter.RoomUserListAdapter
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * One ranking of a room (arguments "roomId", and "type": 1 contribution, 2 charm), paged by offset.
 */
class RoomContributionRankFragment : BaseLazyFragment() {
    private lateinit var recyclerView: LTRecyclerView
    private lateinit var adapter: RoomUserListAdapter
    private val datas: MutableList<UserInfo> = ArrayList()
    private var refresh = false

    override fun getLayoutId() = R.layout.fragment_user_list

    override fun initView() {
        recyclerView = findViewById(R.id.recycler_view) as LTRecyclerView
        adapter = RoomUserListAdapter(context, datas)
        adapter.setRank(true)
        adapter.setOnRvItemClickListener { _, position ->
            if (position < datas.size) startActivity(UserInfoActivity.Builder().setAccount(datas[position].id).build(context))
        }
        recyclerView.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() = getData()

            override fun down() {
                refresh = true
                getData()
            }
        })
        recyclerView.adapter = adapter
        recyclerView.setNoItemView(
            View.inflate(context, R.layout.empty_coin_rank, null),
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    override fun lazyInitData() {
        recyclerView.setTopRefresh(true)
    }

    private fun getData() {
        PostRequest.getPostRequest()
            .searchRank(arguments?.getString("roomId"), SCOPE, arguments?.getInt("type") ?: 1, if (refresh) 0 else datas.size, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<List<RoomRankBean>>(this) {
                override fun onSuccess(result: List<RoomRankBean>) {
                    if (refresh) datas.clear()
                    // Rows are shown as UserInfo, so the ranked coins are copied into it as text.
                    result.forEach { it.user.coin = it.coin.toString(); datas.add(it.user) }
                    adapter.notifyDataSetChanged()
                    recyclerView.setBottomRefresh(result.size >= PAGE_SIZE)
                }

                override fun onComplete() {
                    refresh = false
                    recyclerView.setTopRefresh(false)
                }
            })
    }

    companion object {
        private const val PAGE_SIZE = 50
        /** The ranking's range: 1 is the first of the ranking pages. */
        private const val SCOPE = 1
    }
}
