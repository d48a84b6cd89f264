/*
 * Shows hot chat rooms in a two-column grid, grouped under section titles, with an optional banner
 * row. A pull-down, or the first resume, leads to getData, which fetches the list and then hands
 * it to dealDatas to rebuild the adapter and to dealTags to publish the room labels over RxBus2.
 * MyAdapter renders item type 0 as a room card, 1 as a banner and 2 as a section title. removeRoom
 * drops up to two entries for a room id and refetches when no room cards are left. The showing
 * flag, kept by the view lifecycle, decides whether removals notify the adapter or only edit its
 * data list.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.HotRoomListBean
import com.zalrorel.winkchat.chatRoom.bean.RoomListBean
import com.zalrorel.winkchat.chatRoom.bean.SetCurrentRoomLabelRxBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.BannerUtils
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.lt.ltviewsx.lt_listener.OnImageViewLoadUrlListener
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_scrollimageview.LtScrollImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HotChatRoomListFragment : BaseRoomListFragment() {
    var isDeleted: Boolean = false
    var myAdapter: MyAdapter? = null
    lateinit var rc: LTRecyclerView
    private var showing = false
    /**
     * Read from the "id" argument in onCreateView, or -1 when it is absent. dealTags removes the
     * label with this id before posting the rest.
     */
    private var RoomTypeId = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // showing is true from here until onDestroyView, so removeRoom knows whether the adapter's
        // views exist.
        showing = true
        RoomTypeId = arguments?.getInt("id") ?: -1
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        showing = false
        super.onDestroyView()
    }

    /**
     * Once set, this flag stays true for the life of the fragment instance. Later resumes do not
     * refresh; only a pull-down or removeRoom fetches again.
     */
    var flag = false

    override fun onResume() {
        super.onResume()
        // only the first resume triggers the initial refresh
        if (flag) return
        flag = true
        rc.setTopRefresh(true)
    }

    override fun initView(rootView: View) {
        rc = findViewById(R.id.rc) as LTRecyclerView
        rc.recyclerView.layoutManager = GridLayoutManager(activity, 2)
        // Only down() does work, so the list supports pull-to-refresh but has no paging on scroll
        // up.
        rc.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun down() {
                getData()
            }

            override fun up() {
            }

        })
        myAdapter = MyAdapter(mutableListOf())
        rc.recyclerView.adapter = myAdapter
        // Only room cards (type 0) open a room; taps on banner and title rows are ignored.
        myAdapter?.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val item = myAdapter?.getItem(position) ?: return@OnItemClickListener
                if (item.itemType == 0) {
                    enterRoom(item)
                }
            }
        // Shown when the adapter has no items. Its begin button creates a room, with a 500 ms
        // guard against repeated clicks.
        val emptyView = View.inflate(activity, R.layout.chat_room_empty, null)
        val tvBegin = emptyView.findViewById<View>(R.id.tv_begin)
        tvBegin.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // A room is created only when the login check reports LOGINED; in every other
                // state nothing more happens here.
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first == UserManager.LoginState.LOGINED)
                    create()
            }
        })
        myAdapter?.setEmptyView(emptyView)

        // Room cards take one of the two columns, and banner and title rows take both. For
        // example, title, room, room, room gives a full-width title, two cards side by side, then
        // one card alone.
        myAdapter?.setSpanSizeLookup { _, position -> if (myAdapter?.data?.get(position)?.itemType == 0) 1 else 2 }
    }


    fun create() {
        ChatRoomFragment.createRoom((activity!! as BaseActivity))
    }


    fun enterRoom(chatRoomBean: ChatRoomBean) {
        activity?.actionEvent2("voice_room")
        // activity!! throws if the fragment is no longer attached to an activity.
        RoomUtils.enterRoom(activity!! as BaseActivity, chatRoomBean.roomid)
        context?.actionEvent("click_voice_room", "点击对象所在页面" - "语音房")
    }

    fun getData() {
        val call = PostRequest.getPostRequest().hotRoomList
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can touch rc and the adapter.
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : NetResult<HotRoomListBean>(this) {
                    override fun onSuccess(bean: HotRoomListBean) {
                        dismissLoading()
                        // The new data is set before dealTags runs, so the empty flag it posts
                        // reflects the list just received.
                        dealDatas(bean)
                        rc.setTopRefresh(false)
                        dealTags(bean.labelexs)
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        dismissLoading()
                        rc.setTopRefresh(false)
                        return false
                    }
                }
            )

    }

    /**
     * Flattens the response: each hot group becomes a type-2 title item followed by its rooms.
     * "More" is shown for a group only when its label id is nonzero.
     */
    private fun dealDatas(bean: HotRoomListBean) {
        val items = mutableListOf<ChatRoomBean>()
        bean.hots?.forEach { beanHot ->
            items.add(ChatRoomBean().apply {
                this.itemType = 2;
                this.title = beanHot.label.label.name;
                this.isShowMore = beanHot.label.label.id != 0
                this.icon = beanHot.label?.label?.icon?.small_url
            })
            beanHot.rooms.forEach { rooms ->
                items.add(rooms)
            }
        }
        if (items.size > 0 && bean.banners != null && !bean.banners.isNullOrEmpty() && (bean.hots?.size
                ?: 0) >= 0
        ) {
            // banner_pos is used as an index into the flattened list, not into the groups. With a
            // first group of one title and three rooms, banner_pos 1 puts the banner right after
            // that title; values above hots.size are dropped.
            if (bean.banner_pos >= 0 && bean.banner_pos <= (bean.hots?.size ?: 0)) {
                items.add(
                    bean.banner_pos,
                    ChatRoomBean().apply { this.itemType = 1; this.banners = bean.banners });
            }
        }
        myAdapter?.setNewData(items)
    }

    /**
     * Finds the last label whose id equals RoomTypeId and removes it from the received list in
     * place. It then posts the remaining labels together with whether the adapter is empty.
     */
    private fun dealTags(labelexs: List<RoomListBean.RoomTagBean>?) {
        labelexs ?: return
        var i = -1;
        for (n in labelexs.indices) {
            if (labelexs[n].label.id == RoomTypeId) {
                i = n
            }
        }
        if (i >= 0) {
            (labelexs as ArrayList<RoomListBean.RoomTagBean>).removeAt(i)
        }
        RxBus2.getInstance().post(RoomListBean.RoomRxBean(labelexs, (myAdapter?.data?.size ?: 0) == 0))
    }


    /**
     * Maps each ChatRoomBean.itemType to one of three layouts; convert branches on the same three
     * values.
     */
    inner class MyAdapter(list: List<ChatRoomBean>) :
        BaseMultiItemQuickAdapter<ChatRoomBean, BaseViewHolder>(list) {
        init {
            addItemType(0, R.layout.item_chat_room)
            addItemType(1, R.layout.item_banner)
            addItemType(2, R.layout.item_room_title)
        }

        /**
         * Loaded once, on first use. Each bind picks a random entry, so a card's background can
         * change when it is rebound, and Color.parseColor throws on an entry it cannot parse.
         */
        private val bgColorArray: Array<String>? by lazy(LazyThreadSafetyMode.NONE) {
            mContext.resources.getStringArray(R.array.room_bg_color)
        }

        override fun convert(helper: BaseViewHolder, item: ChatRoomBean?) {
            item ?: return
            when (helper.itemViewType) {
                0 -> {
                    bgColorArray?.let {
                        helper.setBackgroundColor(R.id.content, Color.parseColor(it.random()))
                    }
                    helper.getView<ImageView>(R.id.iv).apply {
                        // The room cover is preferred; the owner's photo is used when the cover
                        // URL is null or empty.
                        if (TextUtils.isEmpty(item.cover?.big_url))
                            loadUrl(item.user?.photo?.big_url)
                        else
                            loadUrl(item.cover?.big_url)
                    }
                    helper.getView<ImageView>(R.id.iv_head).apply {
                        loadUrl(item.user?.photo?.small_url)
                    }
                    helper.setText(R.id.tv_name, item.user?.name)
                    helper.setText(R.id.tv_label, item.label.name)
                    helper.setText(R.id.tv_num, item.onlines.toString())
                    helper.setText(R.id.tv_detail, item.name)
                    // The lock icon is visible whenever the room has a non-empty password.
                    helper.setVisible(R.id.iv_lock, !TextUtils.isEmpty(item.password));
                }
                1 -> {//轮播图
                    val scrollImageView =
                        helper.getView<LtScrollImageView>(R.id.banner);
                    val banners = item.banners
                    val imgUrls = mutableListOf<String>()
                    // imgUrls keeps the order of banners, so the click index below selects the
                    // matching banner's jump URL.
                    banners.forEach { bean ->
                        imgUrls.add(bean.photo.big_url)
                    }
                    //初始化数据
                    scrollImageView?.init(
                        imgUrls, 4000, 1000, R.drawable.banner_fouce,
                        R.drawable.banner_normal, object : OnImageViewLoadUrlListener {
                            override fun onLoad(iv: ImageView?, url: String?) {
                                iv?.scaleType = ImageView.ScaleType.CENTER_CROP
                                iv?.loadUrl(url)
                            }

                        }
                    )
                    //设置点击事件
                    scrollImageView?.setOnRvItemClickListener(object : OnRvItemClickListener {
                        override fun onItemClick(view: View?, index: Int) {
                            BannerUtils.jump(banners[index].url, activity)

                        }
                    })
                }
                2 -> {
                    helper.setText(R.id.tv_title, item.title)
                    helper.setVisible(R.id.tv_more, item.isShowMore)
                    helper.setVisible(R.id.iv_more, item.isShowMore)
                    // Both the text and the arrow post the section title, so listeners can switch
                    // to that label. They are set again on every bind, so a recycled view always
                    // posts its current item's title.
                    helper.getView<View>(R.id.tv_more)
                        .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                if (v == null) uploadNullPointerException()
                                RxBus2.getInstance()
                                    .post(SetCurrentRoomLabelRxBean(item.title))
                            }
                        })

                    helper.getView<View>(R.id.iv_more)
                        .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                if (v == null) uploadNullPointerException()
                                RxBus2.getInstance()
                                    .post(SetCurrentRoomLabelRxBean(item.title))
                            }
                        })
                    helper.getView<ImageView>(R.id.iv).apply {
                        // Titles without an icon hide the image instead of loading an empty URL.
                        if (item.icon.isNullOrEmpty()) {
                            visibility = View.GONE
                        } else {
                            visibility = View.VISIBLE
                            loadUrl(item.icon)
                        }
                    }
                }
            }
        }

    }


    /**
     * Records the first and second positions holding roomId; with three or more matches, index2
     * ends up at the last one. When the view is showing, remove() notifies the adapter; otherwise
     * only the backing list changes.
     */
    override fun removeRoom(roomId: Int) {
        val data = myAdapter?.data ?: return
        var index1 = -1
        var index2 = -1
        data.forEachIndexed { i: Int, chatRoomBean: ChatRoomBean ->
            if (chatRoomBean.roomid == roomId) {
                if (index1 == -1) index1 = i else index2 = i
            }
        }
        if (index1 > -1) {
            if (showing)
                myAdapter?.remove(index1)
            else
                myAdapter?.data?.removeAt(index1)
            // index2 is always after index1, so removing index1 shifts it down by one. For
            // example, matches at 3 and 7 remove position 3, then position 6.
            if (index2 > 0) index2--
        }
        if (index2 > -1) {
            if (showing)
                myAdapter?.remove(index2)
            else
                myAdapter?.data?.removeAt(index2)
        }
        // Counts only room cards. If none remain, even with titles or a banner still present, the
        // list is fetched again.
        var j = 0;
        myAdapter?.data?.forEach {
            if (it != null && it.itemType == 0) {
                j++
            }
        }
        if (j == 0) {
            getData()
        }
    }

    /**
     * This layout must contain R.id.rc, which initView looks up and casts to LTRecyclerView.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_room_list
    }
}
