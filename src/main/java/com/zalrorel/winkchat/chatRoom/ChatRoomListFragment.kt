/*
 * Shows a two-column grid of chat rooms for one room type, loaded from the server in pages of
 * `limit` rooms, with an optional full-width banner row inserted into the first page. Pull-down
 * and load-more both set `page` and call getData; each gesture disables the other until the
 * request succeeds or fails, when both are re-enabled. The first page also yields room labels,
 * which are broadcast over RxBus2 after this fragment's own type is removed. Tapping a room enters
 * it, and the empty view offers room creation once the user is logged in.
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
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.RoomListBean
import com.zalrorel.winkchat.manager.UserManager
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
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.lt.ltviewsx.lt_listener.OnImageViewLoadUrlListener
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_scrollimageview.LtScrollImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random

class ChatRoomListFragment : BaseRoomListFragment() {
    lateinit var rc: LTRecyclerView

    var myAdapter: MyAdapter? = null
    private var offset = 0
    private var page = 0
    private var limit = 20
    /**
     * Filled in onCreate from the "id" argument; it is sent as the room-type filter and used to
     * drop this type's own label in dealTags.
     */
    private var RoomTypeId = -1
    /**
     * True only between onCreateView and onDestroyView; removeRoom uses it to decide whether the
     * adapter may notify a live view.
     */
    private var showing = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays -1 only when there are no arguments at all; a Bundle without "id" yields 0 from
        // getInt.
        RoomTypeId = arguments?.getInt("id") ?: -1

    }

    var isDeleted: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        showing = true
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        showing = false
        super.onDestroyView()
    }

    var flag = false
    override fun onResume() {
        super.onResume()
        // Nothing here resets flag, so the reset and top refresh below run on the first resume
        // only, not on later returns to this screen.
        if (flag) return
        flag = true
        page = 0
        // Load-more is switched off while the first page reloads, so a bottom load cannot run
        // against a page that is being replaced.
        myAdapter?.setEnableLoadMore(false)
        rc.setTopRefresh(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_room_list
    }

    override fun initView(rootView: View) {
        rc = findViewById(R.id.rc) as LTRecyclerView
        rc.recyclerView.layoutManager = GridLayoutManager(activity, 2)
        rc.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun down() {
                page = 0
                myAdapter?.setEnableLoadMore(false)
                getData()
            }

            override fun up() {

            }

        })
        myAdapter = MyAdapter(ArrayList())
        rc.recyclerView.adapter = myAdapter
        myAdapter?.setOnLoadMoreListener({
            // The page is advanced before the request; onError steps it back so a retry asks for
            // the same page again.
            page++
            rc.refreshLayout.isEnabled = false
            getData()
        }, rc.recyclerView)

        myAdapter?.setOnItemClickListener { _, _, position ->
            myAdapter?.getItem(position)?.let { enterRoom(it) }
        }
        val emptyView = View.inflate(activity, R.layout.chat_room_empty, null)
        emptyView.findViewById<View>(R.id.tv_begin).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Creation proceeds only when the login state is LOGINED; in any other state the
                // call itself handles the dialog and nothing is created.
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first
                    == UserManager.LoginState.LOGINED
                ) {
                    create()
                }
            }

        })
        myAdapter?.setEmptyView(emptyView)
        // The grid has two columns: room cards (type 0) take one column each, and any other type,
        // the banner, spans the full row.
        myAdapter?.setSpanSizeLookup { gridLayoutManager, i ->
            if (myAdapter?.data?.get(i)?.itemType == 0) {
                1
            } else {
                2
            }
        }
    }


    fun create() {
        // Fails fast with a NullPointerException when the fragment is detached; otherwise the host
        // is cast to BaseActivity before a room is created.
        val activity =
            activity ?: throw NullPointerException("null cannot be cast to non-null type com.zalrorel.winkchat.view.BaseActivity")

        ChatRoomFragment.createRoom(activity as BaseActivity)

    }

    fun enterRoom(chatRoomBean: ChatRoomBean) {
        activity?.actionEvent2("voice_room")
        // Events are logged first, then the room is entered by its roomid through the host, which
        // must be a BaseActivity.
        RoomUtils.enterRoom(activity!! as BaseActivity, chatRoomBean.roomid)

        context?.actionEvent(
            "click_voice_room",
            "点击对象所在页面".minus("语音房")
        )

    }

    private fun getData() {
        // The offset is page * limit, so with limit 20, page 2 requests rooms 40 to 59.
        PostRequest.getPostRequest().getRoomList(limit, page * limit, RoomTypeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<RoomListBean>(this) {
                override fun onSuccess(bean: RoomListBean) {
                    dismissLoading()
                    // Page 0 replaces the whole list; later pages append to it.
                    if (page == 0) {
                        myAdapter?.setNewData(bean.rooms.rooms)
                        // A page shorter than limit means the server has no more rooms, so
                        // load-more is ended; for example, 13 rooms on page 0 stops paging.
                        if ((bean.rooms?.rooms?.size ?: 0) < limit) {
                            myAdapter?.loadMoreEnd()
                        }
                        if (bean.rooms?.banners != null && bean.rooms.banners.isNotEmpty()) {
                            if ((bean.rooms?.rooms?.size ?: 0) >= 0) {
                                val bannerBean = ChatRoomBean()
                                bannerBean.itemType = 1
                                bannerBean.banners = bean.rooms?.banners
                                // The banner goes in only when banner_pos lies within 0 to the
                                // room count; with 20 rooms, position 20 appends it after the last
                                // room, while 21 leaves it out.
                                if (bean.rooms.banner_pos >= 0 && bean.rooms.banner_pos <= (bean.rooms?.rooms?.size
                                        ?: 0)
                                ) {
                                    myAdapter?.addData(bean.rooms.banner_pos, bannerBean)
                                }
                            }
                        }
                        rc.setTopRefresh(false)
                        // Tags are handled only on the first page, so later pages never
                        // re-broadcast labels.
                        dealTags(bean.labelexs)
                    } else {
                        myAdapter?.addData(bean.rooms?.rooms ?: ArrayList())
                        if ((bean.rooms?.rooms?.size ?: 0) < limit) {
                            myAdapter?.loadMoreEnd()
                        } else {
                            myAdapter?.loadMoreComplete()
                        }

                    }
                    // Both gestures are restored here after any successful page, undoing the lock
                    // set when the request began.
                    rc.refreshLayout.isEnabled = true
                    myAdapter?.setEnableLoadMore(true)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    dismissLoading()
                    // Failed load-more pages roll back the counter and mark the footer as failed;
                    // a failed first page just ends the top refresh spinner.
                    if (page > 0) {
                        page--
                        myAdapter?.loadMoreFail()
                    } else {
                        rc.setTopRefresh(false)
                    }
                    rc.refreshLayout.isEnabled = true
                    myAdapter?.setEnableLoadMore(true)
                    return false
                }
            })
    }

    /**
     * Removes the last label whose id equals RoomTypeId from the list, then posts what remains in
     * a RoomRxBean; a null list posts nothing.
     */
    private fun dealTags(labelexs: MutableList<RoomListBean.RoomTagBean>?) {
        labelexs ?: return
        val index = labelexs.indexOfLast {
            it.label.id == RoomTypeId
        }
        if (index >= 0) {
            labelexs.removeAt(index)
        }

        RxBus2.getInstance().post(RoomListBean.RoomRxBean(labelexs))
    }

    /**
     * Looks up the first item with the given roomid; nothing happens when the adapter is null or
     * no item matches.
     */
    override fun removeRoom(roomId: Int) {

        val index = myAdapter?.data?.indexOfFirst {
            it.roomid == roomId
        }
        index ?: return
        if (index > -1) {
            if (showing) {
                // With the view shown, remove() updates the grid; otherwise the item is only
                // dropped from the backing list.
                myAdapter?.remove(index)
            } else {
                myAdapter?.data?.removeAt(index)
            }
        }
    }

    /**
     * Binds two item types from ChatRoomBean.itemType: 0 is a room card and 1 is a banner row
     * carrying its own banners list.
     */
    inner class MyAdapter(list: List<ChatRoomBean>) :
        BaseMultiItemQuickAdapter<ChatRoomBean, BaseViewHolder>(list) {
        /**
         * Loaded on first use; it stays null if the fragment has no activity at that moment, and
         * cards are then left uncoloured.
         */
        private val bgColorArray by lazy(LazyThreadSafetyMode.NONE) {
            activity?.resources?.getStringArray(R.array.bg_with_avatar_color)
        }

        init {
            addItemType(0, R.layout.item_chat_room)
            addItemType(1, R.layout.item_banner)
        }

        override fun convert(helper: BaseViewHolder, item: ChatRoomBean?) {
            item ?: return
            if (helper.itemViewType == 0) {
                // A colour is picked at random on every bind, so a recycled card may change colour
                // when scrolled back into view.
                bgColorArray?.let {
                    helper.setBackgroundColor(
                        R.id.content, Color.parseColor(it.random(Random.Default))
                    )
                }

                val iv = helper.getView<ImageView>(R.id.iv)
                // The cover is preferred, and the owner's photo is used when the cover URL is null
                // or empty.
                if (TextUtils.isEmpty(item.cover?.big_url)) {
                    iv.loadUrl(item.user?.photo?.big_url)
                } else {
                    iv.loadUrl(item.cover?.big_url)
                }

                helper.getView<ImageView>(R.id.iv_head)
                    .loadUrl(item.user?.photo?.small_url)
                helper.setText(R.id.tv_name, item.user?.name)
                helper.setText(R.id.tv_label, item.label.name)
                helper.setText(R.id.tv_num, item.onlines.toString())
                helper.setText(R.id.tv_detail, item.name)
                //                如果有密码，显示锁
                helper.setVisible(R.id.iv_lock, !TextUtils.isEmpty(item.password))
            } else {
                val scrolImageView = helper.getView<LtScrollImageView>(R.id.banner)
                val banners = item.banners
                // Only each banner's big photo URL is passed to the scrolling image view, in the
                // same order as banners.
                val list = ArrayList<String>()
                banners.forEach {
                    list.add(it.photo.big_url)
                }
                scrolImageView?.init(
                    list,
                    4000,
                    1000,
                    R.drawable.banner_fouce,
                    R.drawable.banner_normal,
                    object :
                        OnImageViewLoadUrlListener {

                        override fun onLoad(iv: ImageView?, url: String?) {
                            iv?.scaleType = ImageView.ScaleType.CENTER_CROP
                            iv?.loadUrl(url)
                        }

                    })
                scrolImageView?.setOnRvItemClickListener(object : OnRvItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // The click position indexes the same banners list, so each image opens
                        // its own banner's url.
                        BannerUtils.jump(banners[position].url, activity)
                    }
                })
            }
        }
    }
}
