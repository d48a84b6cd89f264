/*
 * Shows a feed of posts from followed users and switches to a paged recommendation feed when the
 * first followed page comes back empty. Loads start in onResume, down() or a login change and go
 * through getData to doAttentionFeedList, which either appends a slice through addDatas or falls
 * back to getRecommentData. up() pages further with the sinceId cursor in followed mode, or with
 * recommetPageNum in recommendation mode. addDatas joins each feed to its author from allUsers and
 * appends to listData, which the adapter renders directly. RxBus subscriptions keep follow state,
 * deletions, likes and room changes in step with other screens.
 */
package com.zalrorel.winkchat.view.fragment

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ThisUserRefreshBean
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedSlice
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.nearby.NearbyListAdaper
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.report.ReportActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 关注
 */
class AttentionFragment : BaseFragment(), OnUpAndDownListener, UserManager.LoginStateListener {
    /**
     * Simple class name, computed once on first use and passed to the adapter as an identifier.
     */
    protected val TAG by lazy { javaClass.simpleName }
    private var dialog: MoreDialog? = null
    /**
     * Keeps the body of onResume to the first resume of this instance.
     */
    var isFirst = false
    private val pageSize = 20
    private lateinit var adapter: NearbyListAdaper<Any>

    private var confirmDialog: Dialog? = null
    private val listData = ArrayList<Feed>()
    /**
     * Paging cursor holding the id of the last loaded feed; 0 means the next slice replaces the
     * list instead of being appended.
     */
    var sinceId: Long = 0
    /**
     * Authors keyed by user id, filled from each slice's users and used to attach a User to each
     * Feed; cleared on a first-page load.
     */
    private val allUsers = HashMap<String, User>()
    private var firstGetData = true
    /**
     * Makes registerListener run only once, after the first slice is added.
     */
    var flag = false
    private var isHavaAttenDatas = true  //是否有关注的人发布的内容
        set(value) {
            field = value
            // Uses the lateinit adapter, so this property must not be assigned before initView has
            // created it.
            adapter.setIsHavaAttenDatas(value)
        }
    /**
     * Zero-based page number; the request offset is recommetPageNum*pageSize, so page 2 asks for
     * offset 40.
     */
    private var recommetPageNum = 0 //为你推荐接口的页面 默认0

    override fun getLayoutId(): Int {
        return R.layout.fragment_attention
    }

    override fun onResume() {
        super.onResume()
        if (isFirst) return
        isFirst = true

        val pair = UserManager.getInstance().judgeLoginAndShowDialog(requireActivity())
        // Logged out: an empty FeedSlice with sinceId 0 takes the empty branch of
        // doAttentionFeedList, which clears the list and loads recommendations.
        if (pair.first != UserManager.LoginState.LOGINED) { //用户未登录
            requireView().findViewById<LTRecyclerView>(R.id.rc).topRefresh = false
            doAttentionFeedList(FeedSlice())
            return
        }
        if (pair.first == UserManager.LoginState.LOGINED) { //用户已登录，开始请求刷新数据
            // The logged-in branch only sets the list's top refresh state; no request is made
            // directly here.
            requireView().findViewById<LTRecyclerView>(R.id.rc).topRefresh = true
        }

        if (!firstGetData) actionEvent(context ?: return, "page_home_enter_follow")
    }

    override fun initView() {
        var rc: LTRecyclerView = findViewById(R.id.rc)
        // This fragment gets the list's up (load more) and down (refresh) callbacks.
        rc.setOnUpAndDownListener(this)
        rc.refreshLayout.isEnabled = true
        val viewNoData = View.inflate(context, R.layout.nearby_no_item, null)
        // The adapter holds listData itself, so each change to listData is followed by a notify
        // call.
        adapter = NearbyListAdaper(requireContext(), listData, object : OnBindingItemClickListenerNew{
            override fun onClicked(view: View, feed: Any, posi: Int) {
                // Routes clicks by the id of the clicked view; the item arrives as Any and is cast
                // to Feed where needed.
                when (view.id) {
                    R.id.nearby_item_more -> {
                        showMore(feed as Feed, posi)
                    }
                    R.id.tv_gz -> {
                        follow(view, feed)
                    }
                    R.id.room_item -> {
                        activity?.let {
                            RoomUtils.enterRoom(it as BaseActivity, (feed as Feed).user.roomid)
                        }
                    }
                    R.id.nearby_share -> {
                        feed as Feed
                        ShareRoomDialog.showMessageDialog(requireContext(),feed.id,feed.user.name,feed.text)
                    }
                }
            }
        }, TAG,true,viewNoData,true)
        adapter.isAtten = true  //关注页面
        rc.setAdapter(adapter)
        // Deletions remove a row only when flagged as coming from this screen; all other state
        // events update follow state for the given uid.
        val add = RxBus2.getInstance().toObservable(FeedStateBusBean::class.java)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if(it.isDelete){
                    if(it.isAtten){
                        // Ignores stale positions, for example position 5 when the list has 5
                        // items.
                        if(it.position in 0 until listData.size){
                            listData.removeAt(it.position)
                            adapter.notifyItemRemoved(it.position)
                        }
                    }
                }else {
                    flushList(it.follow, it.uid)
                }
            }
        // Handed to add() in the same way as the other subscriptions below.
        add(add)

        RxBus2.getInstance().toObservable(ThisUserRefreshBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ThisUserRefreshBean> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(t: ThisUserRefreshBean) {
                    // A refresh event for this user sets the list's top refresh state.
                    rc.topRefresh = true
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })

        //动态点赞本地改变数据
        RxBus2.getInstance().toObservable(RxZanBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<RxZanBean> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(t: RxZanBean) {
                        // Only redraws every row; listData itself is not changed here.
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        //关闭用户(自己或用户)直播
        RxBus2.getInstance().toObservable(CloseRoomEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<CloseRoomEvent> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(t: CloseRoomEvent) {
                        // Redraws every row so room state shown in items is rebound.
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    //关注
    private fun follow(view: View, feed: Any?) {
        // A logged-out user gets the login prompt, and the button stays enabled.
        if (UserManager.getInstance()
            .judgeLoginAndShowDialog(requireActivity()).first != UserManager.LoginState.LOGINED)
            return
        // Disabled until the success callback enables it again, so repeated taps do not send
        // duplicate requests.
        view.isEnabled = false
        feed as Feed
        // States 1 and 2 count as following, so this branch sends follow(id, 1) and reports an
        // unfollow; the returned state, or 0 if absent, is applied to the user's feeds.
        if (feed.user.follow_state == 1 || feed.user.follow_state == 2) {
            val dsl = INetDSL<FollowBean>()
            dsl.function = iPost.follow(feed.user_id ?: "", 1)
            dsl.success {
                showToast(R.string.Chat_UnfollowSuccess)
                flushList(it?.follow_state ?: 0, feed.user_id)
                view.isEnabled = true
            }
            private_start(dsl, this@AttentionFragment)
        } else {
            // Other states follow through FollowUtil, whose callback passes the new state.
            FollowUtil.follow(this@AttentionFragment, feed.user_id ?: "") {
                flushList(it, feed.user_id)
                view.isEnabled = true
            }
        }
    }

    private fun flushList(follow: Int, userId: String) {
        val add = Observable.create<Int> {
            // Updates every feed by the matching user, so a user with three posts changes in all
            // three rows before one full redraw.
            listData.forEach { feed ->
                if (feed.user_id == userId) {
                    feed.user.follow_state = follow
                }
            }
            // Emits once so the subscriber redraws the adapter on the main thread.
            it.onNext(0)
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                adapter.notifyDataSetChanged()
            }

        add(add)
    }

    override fun up() {
        // Followed mode continues from sinceId; recommendation mode moves to the next page first,
        // so page 0 becomes page 1 at offset 20.
        if (isHavaAttenDatas)
            getData()
        else{   //为你推荐
            recommetPageNum++
            getRecommentData()
        }
    }
    override fun down() {
        // Reset so the coming result replaces the list.
        sinceId = 0
        val pair = UserManager.getInstance().judgeLoginAndShowDialog(requireActivity())
        if (pair.first != UserManager.LoginState.LOGINED) { //用户未登录
            requireView().findViewById<LTRecyclerView>(R.id.rc).topRefresh = false
            doAttentionFeedList(FeedSlice())
            return
        }
        if (pair.first == UserManager.LoginState.LOGINED) {
            getData()
        }
    }

    //关注数据
    fun getData() {
        if (UserManager.getInstance()
                .judgeLoginAndShowDialog(requireActivity()).first != UserManager.LoginState.LOGINED
        ) {
            // Logged out: stops the refresh indicator and returns without a request.
            requireView().findViewById<LTRecyclerView>(R.id.rc).topRefresh = false
            return
        }
        // Requests up to pageSize followed feeds after the sinceId cursor, on the io thread, with
        // results on the main thread.
        PostRequest.getPostRequest()
                .attentionFeedList(sinceId,pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<FeedSlice>(this@AttentionFragment) {
                override fun onSuccess(result: FeedSlice) {
                    doAttentionFeedList(result)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    // Reaches the list through the nullable view, because the view may be gone
                    // when the error arrives.
                    this@AttentionFragment.view?.findViewById<LTRecyclerView>(R.id.rc)?.topRefresh = false
                    return false
                }
            })
    }

    fun doAttentionFeedList(feedSlice: FeedSlice) {
        // On a first-page load, old rows, authors and the refresh indicator are cleared before the
        // new slice is handled.
        if (sinceId == 0.toLong()) {
            listData.clear()
            adapter.notifyDataSetChanged()
            allUsers.clear()
            view?.findViewById<LTRecyclerView>(R.id.rc)?.topRefresh = false
        }
        // Only an empty first page switches modes; an empty later page goes to addDatas, which
        // appends nothing and ends load-more.
        if (feedSlice.feeds?.size?:0 == 0 && sinceId == 0.toLong()) {  //无关注中人容的数据，显示行为推荐的接口
            isHavaAttenDatas = false
            recommetPageNum = 0
            // The header size check makes sure the recommendation header is added only once.
            if(adapter.headList.size == 0){
                val viewHead = View.inflate(context,R.layout.fragment_atte_head,null)
                adapter.addHeadView(viewHead)
            }
            getRecommentData()
            return
        }
        isHavaAttenDatas = true
        // Followed content exists, so the recommendation header at index 0 is removed.
        if(adapter.headList.size >0)    adapter.removeHeadView(0)
        addDatas(feedSlice)
    }

    private fun addDatas(feedSlice: FeedSlice) {
        val subscribe = Observable.create<Boolean> {

            // Authors are merged in before feeds are joined, so each feed can find its user in the
            // same slice.
            if (feedSlice.users?.size ?: 0 > 0) {
                feedSlice.users.forEach {
                    allUsers.put(it.id, it)
                }
            }
            //添加item模块数据
            val arrayList = ArrayList<Feed>()
            if (feedSlice.feeds != null && feedSlice.feeds.size > 0) {
                // Also runs for recommendation slices, so sinceId moves in that mode as well.
                sinceId = feedSlice.feeds[feedSlice.feeds.size - 1].id
                feedSlice.feeds.forEach {
                    it.user = allUsers.get(it.user_id)
                    arrayList.add(it)
                }
                listData.addAll(arrayList)
            }
            // True when fewer than pageSize feeds arrived, for example 12 of 20, which turns
            // bottom refresh off; exactly 20 leaves load-more on.
            it.onNext(arrayList.size < pageSize)

        }.subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (firstGetData) context?.let { context -> actionEvent(context, "page_home_enter_follow") }
                adapter.notifyDataSetChanged()
                view?.findViewById<LTRecyclerView>(R.id.rc)?.bottomRefresh = !it
            }
        add(subscribe)
        // Login listening starts only after the first slice has been added.
        if (!flag) {
            flag = true
            UserManager.getInstance().registerListener(this)
        }
    }

    //为你推荐数据
    private fun getRecommentData() {
        // Offset paging: page 1 with pageSize 20 requests offset 20, count 20.
        PostRequest.getPostRequest()
            .maybeLikeFeedList(recommetPageNum*pageSize,pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<FeedSlice>(this@AttentionFragment) {
                override fun onSuccess(result: FeedSlice) {
                    addDatas(result)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    this@AttentionFragment.view?.findViewById<LTRecyclerView>(R.id.rc)?.topRefresh = false
                    return false
                }
            })
    }


    /**
     * Login reloads from the first page; logout removes the header and empties the list.
     */
    override fun onLoginStateChange(loginState: UserManager.LoginState?) {
        if (loginState == UserManager.LoginState.LOGINED) {
            sinceId = 0
            getData()
        } else if (loginState == UserManager.LoginState.UNLOGIN) {
            if(adapter.headList.size >0)    adapter.removeHeadView(0)
            listData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        // Unregistered before the view goes away, so login changes no longer reach this fragment's
        // view.
        UserManager.getInstance().unregisterListener(this)
        super.onDestroyView()
    }

    private fun showMore(feed: Feed, posi: Int) {
        if (UserManager.getInstance()
                .judgeLoginAndShowDialog(requireActivity()).first != UserManager.LoginState.LOGINED
        )
            return
        // Opens the more menu in the atte state with the clicked feed and its position.
        dialog = MoreDialog(activity as BaseActivity, feed, posi, MoreDialog.State.atte, object : MoreDialog.MoreListener {
            override fun onDelete(position: Int?) {
                // Removes the row only when the position is within listData.
                if(position !=null && position >=0 && position< listData.size){
                    listData.removeAt(position)
                    adapter.notifyItemRemoved(position)
                }
            }


            override fun onReportClick() {
                val userId = feed.user_id
                showReportDialog(userId, feed.id)
            }

            // Left empty on this screen.
            override fun onUnLike(position: Int?) {
            }
        })
    }

    /**
     * 举报
     */

    fun showReportDialog (curUserId:String, mid: Long?) {

        // Builds the report screen for the feed's author with scene "feed" and the feed id as the
        // scene id.
        startActivity(mid?.let {
            ReportActivity.Builder().setAccount(curUserId).setScene("feed").setSceneId(it)
                .build(context)
        })
    }

}
