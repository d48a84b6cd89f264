/*
 * Shows the chat-room lists as pages in a ViewPager2, one page per room label from the cached
 * Config, with a horizontal label strip that stays in step with the pager. initView subscribes to
 * bus events for config updates, room closing, go-room strings, label selection and room-count
 * updates, and wires the buttons. flush builds the labels and pages, and dealAddOrDelete then
 * edits them as room counts change. Page i always belongs to labels[i], so both lists must be
 * changed together. The companion object handles creating or entering the user's own room once
 * audio permission is granted.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.bus.busBeans.ConfigUpdatedEvent
import com.zalrorel.winkchat.chatRoom.bean.RoomListBean
import com.zalrorel.winkchat.chatRoom.bean.SetCurrentRoomLabelRxBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ChatRoomFragment : NewBaseFragment(), UserManager.LoginStateListener {
    /**
     * Index i matches labels[i]. The first page is a HotChatRoomListFragment and the rest are
     * ChatRoomListFragment, each carrying its label id under the "id" argument.
     */
    var fragments = arrayListOf<BaseRoomListFragment>()
    var labels: List<Config.result.RoomBean.RoomLabelBean>? = null
    /**
     * Set by flush from its fromRx argument whenever pages are rebuilt.
     */
    var flag = false
    var indiCatorAdapter: IndiCatorAdapter? = null


    override fun onLoginStateChange(loginState: UserManager.LoginState?) {}

    override fun getLayoutId(): Int = R.layout.fragment_chat_room
    override fun initView(root: View) {
        super.initView(root)
        // Each observer gets this fragment twice: as the INetObserver that collects its
        // subscription, and as the fragment it updates.
        RxBus2.getInstance().toObservable(ConfigUpdatedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConfigUpdatedObserver(this, this))
        RxBus2.getInstance().toObservable(CloseRoomEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CloseRoomObserver(this, this))
        // Pages are built here only if the config is already loaded.
        val config = Config.getConfig()
        if (config?.result != null) {
            flush(false)
        }
        getView()?.findViewById<TextView>(R.id.tv_create)?.setOnClickListener(
            CreateRoomClickListener(
                this
            )
        )
        getView()?.findViewById<ImageView>(R.id.ll_search)?.setOnClickListener(
            SearchClickListener(
                this
            )
        )
        // Every String posted on the bus reaches HaveRoomKeyObserver, which acts only on strings
        // containing HAVE_ROOM_KEY.
        RxBus2.getInstance()
            .toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(HaveRoomKeyObserver(this, this))
        getView()?.findViewById<ConstraintLayout>(R.id.goRoom)
            ?.setOnClickListener(GoRoomClickListener(this))
        RxBus2.getInstance().toObservable(SetCurrentRoomLabelRxBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CurrentRoomLabelObserver(this, this))
        initBus()
    }


    /**
     * Returns early only when pages exist and the pager already has an adapter. If pages exist but
     * no adapter is set yet, each page's list is asked to refresh after 100 ms, and the pages are
     * still rebuilt below. With no labels in the config, nothing past the label copy happens.
     */
    fun flush(fromRx: Boolean = true) {
        if (fragments.isNotEmpty()) {
            // Pages are already set up
            if (view?.findViewById<ViewPager2>(R.id.vp)?.adapter != null) {
                return
            }
            post(100L) {
                fragments.forEach {
                    // A page whose list lookup throws is logged and skipped, so the other pages
                    // still refresh.
                    try {
                        val rc = it.findViewById<LTRecyclerView>(com.zalrorel.winkchat.store2.R.id.rc)
                        rc.setTopRefresh(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Copies only id and name into new beans held in a fresh ArrayList. dealAddOrDelete relies
        // on this list being an ArrayList it can edit without touching the config.
        labels = ArrayList<Config.result.RoomBean.RoomLabelBean>().apply {
            Config.getConfig()?.result?.room?.labels?.forEach {
                add(Config.result.RoomBean.RoomLabelBean().apply {
                    id = it.id
                    name = it.name
                })
            }
        }
        if (labels != null && labels!!.isNotEmpty()) {
            flag = fromRx
            fragments = arrayListOf()
            val size = labels!!.size
            // For example, labels with ids [3, 7, 9] give a Hot page for id 3 and list pages for
            // ids 7 and 9.
            for (i in 0 until size) {
                if (i == 0) {
                    val fragment = HotChatRoomListFragment()
                    val bundle = Bundle()
                    bundle.putInt("id", labels!![i].id)
                    fragment.arguments = bundle
                    fragments.add(fragment)
                } else {
                    val fragment = ChatRoomListFragment()
                    val bundle = Bundle()
                    bundle.putInt("id", labels!![i].id)
                    fragment.arguments = bundle
                    fragments.add(fragment)
                }
            }
            val indicator = findViewById<RecyclerView>(com.zalrorel.winkchat.store2.R.id.indicator)
            indicator.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            indiCatorAdapter = IndiCatorAdapter(labels!!)
            indiCatorAdapter?.selectPosi = 0
            indicator.adapter = indiCatorAdapter
            indiCatorAdapter?.setOnItemClickListener { _, _, position ->
                view?.findViewById<ViewPager2>(R.id.vp)?.currentItem = position
            }
            // labels is non-null and non-empty here, so the limit equals the label count and every
            // page is kept alive.
            view?.findViewById<ViewPager2>(R.id.vp)?.offscreenPageLimit =
                labels?.size ?: 5
            view?.findViewById<ViewPager2>(R.id.vp)?.adapter = MyAdapter()
            // Swiping moves the strip's highlight to the new position and scrolls the strip to it.
            view?.findViewById<ViewPager2>(R.id.vp)?.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    indiCatorAdapter?.selectPosi = position
                    indicator.smoothScrollToPosition(position)
                }
            })
        }
    }

    /**
     * Reads the live fragments list, so edits from dealAddOrDelete show up after
     * notifyDataSetChanged.
     */
    inner class MyAdapter : FragmentStateAdapter(this@ChatRoomFragment) {

        override fun getItemCount(): Int {
            return fragments.size
        }

        // Stable ids derived from the label id of each page
        override fun getItemId(position: Int): Long {
            // For example, label id 7 gives 1007, and a page without an "id" argument gives 1000.
            return 1000L + (fragments[position].arguments?.getInt("id") ?: 0)
        }

        /**
         * Returns true if any current page has this id, which lets the adapter drop the state of
         * removed pages.
         */
        override fun containsItem(itemId: Long): Boolean {
            return fragments.filter { it ->
                return@filter itemId == 1000L + (it.arguments?.getInt("id") ?: 0)
            }.isNotEmpty()
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the instance built in flush or dealAddOrDelete rather than creating a new
            // one.
            return fragments[position]
        }
    }

    inner class IndiCatorAdapter(datas: List<Config.result.RoomBean.RoomLabelBean>) :
        BaseQuickAdapter<Config.result.RoomBean.RoomLabelBean, BaseViewHolder>(
            R.layout.item_chatroom_indicator,
            datas
        ) {
        /**
         * -1 means no row is highlighted. Each assignment redraws every row.
         */
        var selectPosi = -1
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun convert(helper: BaseViewHolder, item: Config.result.RoomBean.RoomLabelBean?) {
            helper.getView<TextView>(com.zalrorel.winkchat.store2.R.id.tv).apply {
                isSelected = helper.layoutPosition == selectPosi
                text = item?.name
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Room-list tag events are delayed 300 ms and handled on the main thread. Each tag may add or
     * remove a page, and isClearTag hides the strip while keeping its space (INVISIBLE rather than
     * GONE). The subscription is added to the fragment's own holder.
     */
    private fun initBus() {
        val disposable =
            RxBus2.getInstance().toObservable(RoomListBean.RoomRxBean::class.java)
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<RoomListBean.RoomRxBean> {
                    override fun accept(roomRxBean: RoomListBean.RoomRxBean) {
                        roomRxBean.labelexs.forEach {
                            dealAddOrDelete(it)
                        }
                        if (roomRxBean.isClearTag) {
                            requireView().findViewById<RecyclerView>(R.id.indicator).visibility =
                                View.INVISIBLE
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.indicator).visibility =
                                View.VISIBLE
                        }

                    }
                })
        add(disposable)
    }

    // A label without rooms loses its tab; an unknown label with rooms gets a new tab
    private fun dealAddOrDelete(label: RoomListBean.RoomTagBean) {
        // Ignores tags that arrive before any labels exist and tags whose label id is 0.
        if (labels == null || label.label.id == 0) {
            return
        }
        var currentI = -1
        // A label with zero rooms is removed from both lists at the same index, so they stay
        // aligned. For example, labels [3, 7, 9] and tag id 7 give [3, 9].
        if (label.room_num == 0) {
            for (i in 0 until labels!!.size) {
                if (labels!![i].id == label.label.id) {
                    currentI = i
                    break
                }

            }
            // The cast holds because flush always assigns an ArrayList.
            val list = labels as ArrayList<Config.result.RoomBean.RoomLabelBean>
            if (currentI >= 0 && currentI < list.size && currentI < fragments.size) {
                list.removeAt(currentI)
                fragments.removeAt(currentI)
                // Stable ids let the pager drop exactly the removed page, while the strip animates
                // only that row.
                view?.findViewById<ViewPager2>(R.id.vp)?.adapter?.notifyDataSetChanged()
                indiCatorAdapter?.notifyItemRemoved(currentI)
            }
        } else {
            for (i in 0 until labels!!.size) {
                if (labels!![i].id == label.label.id) {
                    currentI = i
                    break
                }
            }
            // Only an unknown label with rooms gets a new ChatRoomListFragment appended at the
            // end. A known label is left as it is. For example, labels [3, 9] and tag id 12 with 4
            // rooms give [3, 9, 12].
            if (currentI < 0) {
                val list = labels as ArrayList<Config.result.RoomBean.RoomLabelBean>
                if (currentI < list.size && currentI < fragments.size) {
                    list.add(label.label)
                    fragments.add(ChatRoomListFragment().apply {
                        val bundle = Bundle()
                        bundle.putInt("id", label.label.id)
                        arguments = bundle
                    })
                    indiCatorAdapter?.notifyItemInserted(list.size - 1)
                    view?.findViewById<ViewPager2>(R.id.vp)?.adapter?.notifyDataSetChanged()
                }
            }
        }


    }

    companion object {
        /**
         * Posted on the bus alone or with a suffix. HaveRoomKeyObserver shows the go-room bar only
         * when the text after the key is "1".
         */
        const val HAVE_ROOM_KEY = "have_room_key"
        @JvmStatic
        var emptyRoomNeedAlert = false
        /**
         * Requests RECORD_AUDIO and goes on to create only if it is granted.
         */
        fun createRoom(activity: BaseActivity) {
            PermissionsUtil.requestPermission(activity,
                object : PermissionsUtil.OnRequestPermissionCallBack {
                    override fun granted() {
                        create(activity)
                    }
                },
                Manifest.permission.RECORD_AUDIO
            )
        }

        /**
         * Checks in order. An owner already in a room re-enters it. A user who is not logged in
         * gets the login dialog and the method stops. A logged-in user whose self_roomid is 0 goes
         * to the creation screen. Anyone else has their room fetched, and CreateRoomNetResult
         * decides from there. A null userInfo falls through to a fetch with id 0.
         */
        private fun create(activity: BaseActivity) {
            val roomInfoManager = RoomInfoManager.getInstance()
            if (roomInfoManager != null && roomInfoManager.userStyle == RoomUserStyle.OWNER) {
                RoomUtils.enterRoom(activity, roomInfoManager.chatRoomInfo)
                return
            }
            if (UserManager.getInstance()
                    .judgeLoginAndShowDialog(activity).first != UserManager.LoginState.LOGINED
            ) {
                return
            }
            val userInfo: UserInfo? = UserManager.getInstance().userInfo
            if (userInfo != null && userInfo.self_roomid == 0) {
                activity.startActivity(Intent(activity, CreateChatRoomActivity::class.java))
                return
            }
            // CreateRoomNetResult.onComplete dismisses this loading indicator.
            showLoading(activity)
            val observable =
                PostRequest.getPostRequest().getRoom(UserManager.getInstance().userInfo?.self_roomid ?: 0)
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CreateRoomNetResult(activity, activity))
        }
    }
}
