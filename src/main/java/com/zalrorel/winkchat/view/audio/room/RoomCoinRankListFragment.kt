/*
 * Shows a paged coin ranking of users in a room and opens a user's profile when their row is
 * tapped. initView builds the list, the adapter and the pull listeners. Pulling down or up calls
 * getData, which fetches one page and turns each RoomCoinRankBean into its UserInfo with the coin
 * value attached. The refresh flag links the steps. It is set before a reload, makes getData
 * request offset 0 and clear the old rows on success, and is cleared again in onComplete.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.FrameLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.BaseLazyFragment
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.audio.room.adapter.RoomUserListAdapter
import com.zalrorel.winkchat.view.audio.room.model.RoomCoinRankBean
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 房间内用户列表
 */
class RoomCoinRankListFragment : BaseLazyFragment() {
    private var recyclerView: LTRecyclerView? = null
    private var adapter: RoomUserListAdapter? = null
    /**
     * Read from the "id" argument. It must be numeric, because getData calls toInt on it, and that
     * throws NumberFormatException otherwise.
     */
    private var roomId = "0" //房间号
    /**
     * Counts the pages loaded since the last refresh. The next page starts at offset pageNum *
     * pageSize.
     */
    private var pageNum = 0
    private val pageSize = 50
    private var refresh = false

    /**
     * The adapter is given this same list, so the rows are changed here and then the adapter is
     * notified.
     */
    private var datas: MutableList<UserInfo>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_list
    }

    override fun lazyInitData() {
        recyclerView?.setTopRefresh(true)
        // Marks the next request as a reload from offset 0.
        refresh = true
    }

    override fun initView() {
        roomId = arguments?.getString("id") ?: "0"
        recyclerView = findViewById(com.zalrorel.winkchat.store2.R.id.recycler_view) as LTRecyclerView?

        datas = ArrayList()
        adapter = RoomUserListAdapter(context, datas)
        adapter!!.setRank(true)
        adapter!!.setOnRvItemClickListener { view, position ->
            if (position >= datas!!.size) {
                return@setOnRvItemClickListener
            }
            val bean = datas!![position]
            startActivity(UserInfoActivity.Builder().setAccount(bean.id).build(requireContext()))
        }
        recyclerView?.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
                // up loads the next page at the current offset. down is a pull-to-refresh and sets
                // refresh first.
                getData()
            }

            override fun down() {
                refresh = true
                getData()
            }
        })
        recyclerView?.adapter = adapter
        val layoutParams:FrameLayout.LayoutParams= FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        recyclerView?.setNoItemView(View.inflate(context, R.layout.empty_coin_rank, null), layoutParams)
    }

    private fun getData() {
        // Example: after two pages, pageNum is 2, so the request is for 50 rows from offset 100. A
        // refresh always asks for offset 0.
        PostRequest.getPostRequest()
            .getRoomCoinRank(roomId.toInt(), if (refresh) 0 else (pageNum * pageSize), pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<List<RoomCoinRankBean>>(this) {
                override fun onSuccess(result: List<RoomCoinRankBean>) {
                    val list: MutableList<UserInfo> = ArrayList();
                    for (datas1 in result) {
                        // The rank's coin count is copied onto the user as a string, so the
                        // rank-mode adapter can show it from UserInfo.
                        datas1.user.coin =  datas1.coin.toString();
                        list.add(datas1.user)
                    }

                    // The old rows are cleared only after a refresh succeeds, so a failed refresh
                    // keeps the current list.
                    if (refresh) {
                        pageNum = 0
                        datas!!.clear()
                    }
                    // After a refresh, pageNum drops to 0 and then becomes 1 here, matching the
                    // first page just loaded.
                    pageNum++
                    datas!!.addAll(list)
                    adapter!!.notifyDataSetChanged()
                }

                override fun onComplete() {
                    super.onComplete()
                    refresh = false
                    recyclerView!!.setTopRefresh(false)
                    // Loading more is allowed only if every page so far was full. With 2 pages,
                    // 100 rows gives 100 <= 100, which is true. A short second page of 30 rows
                    // gives 100 <= 80, which is false.
                    recyclerView!!.setBottomRefresh(pageNum * pageSize <= datas!!.size)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
