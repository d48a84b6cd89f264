/*
 * Shows a room's users as a paged list in an LTRecyclerView. initView reads the room id and invite
 * flag from arguments and creates the adapter over the shared datas list. It routes row taps to
 * the user profile, invite taps to NetInterfaceUtils.inviteUp, and pull gestures to getData.
 * getData requests one page of members at an offset derived from pageNum. Before the result
 * reaches onSuccess, each user is marked on-mic when MicrListManager reports LINKED. The refresh
 * flag chooses between replacing and appending rows, and onComplete clears it.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.BaseLazyFragment
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.RoomUserListAdapter
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 音频房间在线用户
 */
class RoomUserListFragment : BaseLazyFragment() {
    private var recyclerView: LTRecyclerView? = null
    /**
     * Members requested per call; page n (from 0) starts at offset 50 * n.
     */
    private val pageSize = 50
    /**
     * Pages loaded so far; a refresh resets it to 0 and then counts the first page as 1.
     */
    private var pageNum = 0
    /**
     * True while a reload from offset 0 is pending; getData reads it for the offset, onSuccess to
     * clear rows, and onComplete resets it.
     */
    private var refresh = false

    private var isShowInvite = false
    internal var adapter: RoomUserListAdapter? = null
    internal var datas: MutableList<UserInfo>? = null
    internal var roomId = ""
    /**
     * Shows the top refresh indicator and marks the next getData call as a reload from offset 0.
     */
    override fun lazyInitData() {
        recyclerView?.setTopRefresh(true)
        refresh = true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_list
    }

    override fun initView() {
        // Missing arguments fall back to an empty room id and a hidden invite button.
        roomId = arguments?.getString("id") ?: ""
        isShowInvite = arguments?.getBoolean("isShowInvite", false) ?: false
        recyclerView = findViewById(com.zalrorel.winkchat.store2.R.id.recycler_view) as LTRecyclerView?
        datas = ArrayList()
        adapter = RoomUserListAdapter(context, datas)
        adapter?.setOnRvItemClickListener(object : OnRvItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Ignores positions at or past the end of datas before reading the user id.
                if (position >= datas!!.size) return
                val userId = datas!![position].id
                startActivity(
                    UserInfoActivity.Builder()
                        .setAccount(userId)
                        .build(requireContext())
                )
            }
        })
        adapter?.setonItemChildClickListener(object : RoomUserListAdapter.onItemChildClickListener {
            override fun onItemChildClickL(position: Int, id: Int) {
                if (id == R.id.tv_invite) {
                    val userId = (datas as ArrayList<UserInfo>)[position].id
                    // The row position is passed to inviteUp, and its callback redraws only that
                    // row.
                    NetInterfaceUtils.inviteUp(
                        roomId,
                        userId,
                        activity as BaseActivity,
                        position,
                        // refresh the invited row
                        { _, _ -> adapter?.notifyItemChanged(position) }
                    )
                }
            }
        })
        // up loads the next page at the current offset; down sets refresh first so the request
        // starts at 0 and replaces the list.
        recyclerView?.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
                getData()
            }

            override fun down() {
                refresh = true
                getData()
            }
        })
        adapter?.setShowInvite(isShowInvite)
        recyclerView?.setAdapter(adapter)
    }


    private fun getData() {
        // Example: after two pages pageNum is 2, so up requests offset 100 with count 50; with
        // refresh set the offset is 0 whatever pageNum is.
        PostRequest.getPostRequest()
            .searchMembers(roomId, if (refresh) 0 else pageSize * pageNum, pageSize)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<NetBean<List<UserInfo>>> {
                // Runs after observeOn, so on the main thread and before onSuccess; it updates
                // isOnMicr on the returned objects in place, skipping users with an empty id,
                // which keep their existing value.
                override fun accept(beanRequestResult: NetBean<List<UserInfo>>?) {
                    val dataList = beanRequestResult?.result
                    if (dataList != null && dataList.isNotEmpty()) {
                        for (i in dataList.indices) {
                            val userId = dataList[i].id
                            if (TextUtils.isEmpty(userId)) continue
                            val mBean =
                                MicrListManager.queryMicrStatus(userId)
                            dataList[i].isOnMicr = mBean.state == LinkState.LINKED
                        }
                    }
                }
            })
            .subscribe(object : NetResult<List<UserInfo>>(this) {
                override fun onSuccess(beanUserInfoTitle: List<UserInfo>) {
                    // Refresh drops the old rows and resets pageNum, so the increment below makes
                    // this page 1.
                    if (refresh) {
                        pageNum = 0
                        datas!!.clear()
                    }
                    pageNum++
                    datas!!.addAll(beanUserInfoTitle)
                    adapter!!.notifyDataSetChanged()
                }

                override fun onComplete() {
                    super.onComplete()
                    refresh = false
                    recyclerView!!.setTopRefresh(false)
                    // Bottom loading stays on only while every page came back full: 2 pages with
                    // 100 rows gives 100 <= 100, true; if the second page had 30 rows, 100 <= 80
                    // is false and loading stops.
                    recyclerView!!.setBottomRefresh(pageSize * pageNum <= datas!!.size)
                }
            })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
