/*
 * Feed list screen that loads posts from feedList at most six at a time, attaches each post's
 * author from the users sent with it, and can also show a header of recommended users and banners.
 * Pull-down, login changes, some bus events and the end-of-list item set sinceId to 0 and reload
 * from the start, while up() continues from since_id, the id of the last post received. Responses
 * are handled on the main thread, where listData is cleared for a first page and appended to
 * otherwise, and then the adapter is notified. Other bus events change listData in place for
 * deletes, follow state and likes. When isHead is set, a 60-second timer started in onResume and
 * stopped in onPause refreshes the recommended users and merges new ones into the header strip.
 */
package com.zalrorel.winkchat.module.nearby

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.bus.busBeans.MatchEvent
import com.zalrorel.winkchat.bus.busBeans.NearbyCommentDeleteEvent
import com.zalrorel.winkchat.bus.busBeans.NearbyRefreshListEvent
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.HotUserBean
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedSlice
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MeetActivity
import com.zalrorel.winkchat.view.adapter.HotUserAdapter
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity.PublishIn
import com.zalrorel.winkchat.view.dynamic.activity.SelectPublishStyleActivity
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.zalrorel.winkchat.view.report.ReportActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

class NearListFragment : NewBaseFragment(), OnUpAndDownListener,
    UserManager.LoginStateListener {
    /**
     * Created in initView and null until then, which is why most uses go through safe calls.
     */
    var adapter: NearbyListAdaper<Any>? = null
    private var dialog: MoreDialog? = null
    /**
     * These are query filters passed to feedList. Only sel_type is read from the arguments;
     * sel_gender and sel_city keep these defaults unless they are set on the instance.
     */
    var sel_type: Int = 0
    var sel_city: String = ""
    var sel_gender: Int = 0
    private var isSelf: Boolean = false
    /**
     * Id of the last feed in the most recent response, written by doFeedList. up() copies it into
     * sinceId to ask for the following page.
     */
    private var since_id: Long = 0L
    /**
     * This is the cursor actually sent to feedList. When it is 0, onSuccess clears listData before
     * adding the new feeds.
     */
    var sinceId: Long = 0L //第一次 是0，显然这个是当前列表最下面那个item的id
    var partyType: Int = 0
    /**
     * Authors gathered from every response and deduplicated by id, so a feed on a later page can
     * still find a user who was delivered with an earlier page.
     */
    private val allUsers = arrayListOf<User>()
    val listData = arrayListOf<Feed>()
    /**
     * When true, the recommended-user header, the banner fetch and the hot-user timer are all
     * switched on.
     */
    var isHead = false
    var curHeadView: View? = null
    /**
     * Read only once, in initView, so it has to be set before the view is created to have any
     * effect.
     */
    var isUseTopRefresh = true
    private var isRefreshList = false
    /**
     * Page size sent to feedList. A response with fewer feeds than this turns bottom refresh off.
     */
    private val pageCount = 6
    /**
     * Author filter for the request. It is also compared with the logged-in user to decide isSelf.
     */
    private var user_id = ""


    /**
     * Registered in onViewCreated, so every login change reloads the first page. When this list
     * shows the current user's own feed and user_id is not empty, user_id is read again from
     * UserManager, falling back to empty when there is no id.
     */
    override fun onLoginStateChange(loginState: UserManager.LoginState?) {
        sinceId = 0L
        if (isSelf && user_id != "") {
            user_id = UserManager.getInstance().userId ?: ""
        }
        getData()
    }

    /**
     * Continues paging: requests the feeds that come after since_id, the last id of the previous
     * response.
     */
    override fun up() {
        sinceId = since_id
        LogUtil.e("UP-", "$sinceId")
        getData()
    }

    /**
     * Restarts from the first page, which makes onSuccess clear listData before appending.
     */
    override fun down() {
        sinceId = 0L
        LogUtil.e("down-", "$sinceId")
        getData()
    }


    /**
     * Reset here and in onResume; when it is true at resume time, the whole list is redrawn once.
     */
    var isDark: Boolean = false

    var last_modified: Int = 0
    var isGetBannerData: Boolean = false
    /**
     * Reads the creation arguments, sets up the empty-list view, builds the adapter, loads the
     * first page and subscribes to bus events. initView must run before getData and initRecommend,
     * because the response handler and addHeadView both act on adapter.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        sel_type = arguments?.getInt("type", 0) ?: 0
        partyType = arguments?.getInt("partyType", 0) ?: 0
        isHead = arguments?.getBoolean("isHead", false) ?: false
        user_id = arguments?.getString("user_id", "") ?: ""
        // True when user_id belongs to the logged-in user. It decides whether a login change
        // refreshes user_id.
        isSelf = UserManager.getInstance().isMe(user_id)

        // For type 1 the empty-list tip also works as a button that starts publishing.
        if (sel_type == 1) {
            requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.noItemView?.findViewById<ImageView>(R.id.iv)?.setImageResource(R.mipmap.img_no_feed)
            requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.noItemView?.findViewById<TextView>(R.id.tv)?.also { tvTip ->
                tvTip.text = if (LanguageManager.isChinese()) {
                    val sourceString =
                        getString(
                            R.string.App_NoDynamicGoAndPublishTip
                        )
                    // In Chinese, toColorSpan is given the inclusive IntRange 9..12 of the tip
                    // string. Other languages color the whole text instead.
                    val startIndex = 9
                    val endIndex = 12
                    val highlightExample =
                        sourceString.toColorSpan(
                            IntRange(
                                startIndex,
                                endIndex
                            ),
                            "#25D4D0".toColor()
                        )

                    highlightExample
                } else {
                    //非中文时整段文字着色
                    tvTip.setTextColor("#25D4D0".toColor())
                    getString(
                        R.string.App_NoDynamicGoAndPublishTip
                    )
                }
                // A null view is only reported through uploadNullPointerException, and the handler
                // still carries on.
                tvTip.setOnClickListener(object :
                    OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        // Only a LOGINED result opens the publish-style picker. The static
                        // WriteDynamicActivity.publishIn is set to home before the activity
                        // starts.
                        UserManager.getInstance().judgeLoginAndShowDialog(activity!!).let { result ->
                            if (result.first == UserManager.LoginState.LOGINED) {
                                WriteDynamicActivity.publishIn =
                                    PublishIn.home
                                val intent =
                                    SelectPublishStyleActivity.Builder(
                                        activity!! as Activity
                                    ).build()
                                startActivity(intent)
                            }
                        }
                    }
                })
            }

        } else if (sel_type == 0) {
            requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.noItemView?.findViewById<ImageView>(R.id.iv)?.setImageResource(R.mipmap.img_no_feed)
            requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.noItemView?.findViewById<TextView>(R.id.tv)
                ?.setText(R.string.Info_noDynamic)
        }
        // Centers the type-1 empty view horizontally. Its layout params must exist and be
        // FrameLayout.LayoutParams: null throws NullPointerException and any other type throws
        // ClassCastException. The params are written back so the change takes effect.
        if (sel_type == 1) {
            var layoutParams = requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.noItemView?.layoutParams ?: throw NullPointerException("null cannot be cast to non-null type android.widget.FrameLayout.LayoutParams")
            layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.noItemView?.layoutParams = layoutParams
        }
        initView()
        // Begin with the first page.
        sinceId = 0L
        getData()

        if (isHead) {
            initRecommend()
        }
        isRefreshList = false
        // Each bus subscription below delivers on the main thread and passes its Disposable to
        // add(d). An exception inside onNext is sent to onError, which reports it through
        // CrashReport instead of letting it propagate.
        RxBus2.getInstance().toObservable(NearbyRefreshListEvent::class.java)
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(o: Any) {
                    try {
                        val event =
                            o as NearbyRefreshListEvent
                        // Does not reload once the fragment is destroyed.
                        if (isDestroy) return
                        sinceId = 0L
                        getData()
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {

                }
            })
        // Deleting a comment reloads the list from the first page.
        RxBus2.getInstance().toObservable(NearbyCommentDeleteEvent::class.java)
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(o: Any) {
                    try {
                        val event =
                            o as NearbyCommentDeleteEvent
                        sinceId = 0L
                        getData()
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {

                }
            })
        // Feed state changes coming from other screens are applied directly to listData.
        RxBus2.getInstance().toObservable(FeedStateBusBean::class.java)
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(o: Any) {
                    try {
                        val bean =
                            o as FeedStateBusBean

                        // A delete removes the row at the posted index only when it lies in 0
                        // until listData.size; for example, index 3 with three items is ignored.
                        // Any other state copies the follow value onto every feed by that user.
                        if (bean.isDelete) {
                            if (bean.position >= 0 && bean.position < listData.size) {
                                listData.removeAt(bean.position)
                                adapter?.notifyDataSetChanged()
                            }
                        } else {
                            flushList(bean.follow, bean.uid)
                        }
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {

                }
            })
        isDark = false
        // Paired with unregisterListener in onDestroyView.
        UserManager.getInstance().registerListener(this)

        RxBus2.getInstance().toObservable(RxZanBean::class.java)
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(o: Any) {
                    try {
                        val rxZanBean =
                            o as RxZanBean
                        // Events tagged with TAG, the same tag handed to the adapter, are skipped.
                        // For the rest, the feed is found by id, its liked flag is set, and its
                        // like count moves up or down by one.
                        if (rxZanBean.PositionTag == TAG) {
                            return
                        }
                        if (listData.size > 0) {
                            // When the id is not in the list, indexOfFirst returns -1 and nothing
                            // changes.
                            val position = listData.indexOfFirst { it.id == rxZanBean.feedId }
                            if (position >= 0) {
                                val feed = listData[position]
                                feed.liked = rxZanBean.isLike
                                if (rxZanBean.isLike) {
                                    feed.likes++
                                } else {
                                    feed.likes--
                                }
                                adapter?.notifyItemChanged(position)
                            }
                        }
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Sets follow_state on the author of every feed from userId, so several rows by the same user
     * change together. The adapter is not notified here; rows show the new state the next time
     * they are bound, for example on the redraw in onResume.
     */
    internal fun flushList(follow: Int, userId: String) {
        for (i in listData) {
            if (i.user_id == userId) {
                i.user.follow_state = follow
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.nearby_show_list
    }

    /**
     * Builds NearbyListAdaper over listData and attaches it to the LTRecyclerView. Without an
     * activity it returns early and leaves adapter null.
     */
    private fun initView() {
        activity ?: return
        val isHome = arguments?.getBoolean("isHome", false) ?: false
        val noItem = View.inflate(
            context,
            R.layout.nearby_no_item,
            null
        )
        val isShowDistance = arguments?.getBoolean("isShowDistance", true) ?: true
        adapter = NearbyListAdaper(
            activity!!,
            listData,
            object :
                OnBindingItemClickListenerNew {
                override fun onClicked(
                    view: View,
                    feed: Any,
                    posi: Int
                ) {
                    when (view.id) {
                        // Tapping the end-of-list item reloads from the first page.
                        R.id.nearby_end_layout -> {
                            sinceId = 0L
                            getData()
                        }
                        R.id.nearby_item_more -> showMore(
                            feed as Feed,
                            posi
                        )
                        // Opens the share dialog with the feed's id, its author's name and its
                        // text.
                        R.id.nearby_share -> {
                            (feed as Feed).let {
                                ShareRoomDialog.showMessageDialog(
                                    context!!,
                                    it.id,
                                    it.user.name,
                                    it.text
                                )
                            }
                        }
                    }
                }
            },
            TAG,
            isHome,
            noItem,
            isShowDistance = isShowDistance
        )

        // noItem设置边距
        val bottomRefreshMargin = arguments?.getInt("bottomRefreshMargin", 0) ?: 0
        // Applied only when nonzero. The params of ll2 are changed in place, so they must be
        // FrameLayout.LayoutParams or the cast throws.
        if (bottomRefreshMargin != 0) {
            val llNoItem = noItem.findViewById<View>(R.id.ll2)
            val layoutParams =
                llNoItem.layoutParams ?: throw NullPointerException("null cannot be cast to non-null type android.widget.FrameLayout.LayoutParams")
            val params1 = layoutParams as FrameLayout.LayoutParams
            params1.bottomMargin = bottomRefreshMargin
        }

        if (adapter != null) requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)
            .setAdapter(adapter!!)
        requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView).setOnUpAndDownListener(this)
        // Bottom refresh starts off; onSuccess turns it on once a full page arrives.
        requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView).setBottomRefresh(false)
        requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView).refreshLayout.isEnabled =
            isUseTopRefresh
        adapter?.also {
            it.addOnNoItemListener(
                NearbyNoItemListener(
                    activity!!,
                    this
                )
            )
        }
        adapter?.setHeadsIsItem(false)
        adapter?.setTailsIsItem(false)
    }

    /**
     * Redraws the list on every resume. For a header list it also restarts the hot-user timer and
     * fetches banners again.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.notifyDataSetChanged()

        if (isHead) {
            startFlushHotUser()
            getBannerInfo()
        }
        if (isDark) {
            isDark = false
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Does nothing when the fragment is not alive. The response goes to BannerInfoObserver on the
     * main thread, and the activity must be a BaseActivity or the cast throws.
     */
    private fun getBannerInfo() {
        if (!isAlive()) {
            return
        }
        PostRequest.getPostRequest()
                .banners(last_modified)
                .subscribeOn(
                        Schedulers.io()
                )
                .observeOn(
                        AndroidSchedulers.mainThread()
                )
                .subscribe(
                        BannerInfoObserver(
                                this,
                                activity as BaseActivity
                        )
                )
    }

    /**
     * Requests at most pageCount feeds after sinceId on the io scheduler and handles the reply on
     * the main thread. sinceId is read again when the reply arrives, so if it changes in between,
     * that changes whether the list is cleared.
     */
    fun getData() {
        if (!isAlive()) {
            return
        }
        PostRequest.getPostRequest()
            .feedList(
                user_id,
                sel_type,
                sel_gender,
                sel_city,
                partyType,
                sinceId,
                pageCount
            )
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : NetResult<FeedSlice>(
                activity as BaseActivity
            ) {
                override fun onSuccess(result: FeedSlice) {
                    this@NearListFragment.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)
                        ?.setTopRefresh(false)
                    // A first-page reply replaces the list; a later page is appended after the
                    // existing rows.
                    if (sinceId == 0L) {
                        listData.clear()
                    }
                    adapter?.notifyDataSetChanged()
                    doFeedList(result)
                    //拉取条数少于每页条数时关闭底部刷新
                    if (result.feeds?.size ?: 0 < pageCount) {
                        // The elvis binds tighter than <, so a null feeds list counts as 0. With
                        // pageCount 6, a reply of 4 feeds or none turns bottom refresh off, and a
                        // reply of 6 turns it on.
                        this@NearListFragment.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)
                            ?.setBottomRefresh(false)
                    } else {
                        this@NearListFragment.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)
                            ?.setBottomRefresh(true)
                    }
                }

                // After the base NetResult handling, stops the top refresh spinner and leaves the
                // list content as it was.
                override fun onError(
                    code: Int,
                    t: Throwable
                ): Boolean {
                    super.onError(
                        code,
                        t
                    )
                    this@NearListFragment.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)
                        ?.setTopRefresh(false)
                    return false
                }
            })
    }

    /**
     * Merges the slice's users into allUsers, then appends each feed with its author attached and
     * records the last feed's id. since_id is reset to 0 first, so a slice with no feeds leaves it
     * at 0.
     */
    fun doFeedList(feedSlice: FeedSlice) {
        since_id = 0L
        if (feedSlice.users?.size ?: 0 > 0) {
            for (u in feedSlice.users) {
                // Linear scan by id, so a user who is already known is not added a second time.
                var isExit = false
                for (user in allUsers) {
                    if (user.id == u.id) {
                        isExit = true
                        break
                    }
                }
                if (!isExit) {
                    allUsers.add(u)
                }
            }
        }
        if (feedSlice.feeds?.size ?: 0 > 0) {
            // For feeds with ids 90, 84 and 77, since_id becomes 77, the cursor for the next up().
            since_id = feedSlice.feeds[(feedSlice.feeds?.size ?: 1) - 1].id
            for (f in feedSlice.feeds) {
                // The author is looked up in allUsers and is null when no response so far has
                // included that user.
                f.user = getUserInfo(f.user_id)
                listData.add(f)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Returns the first user whose id matches, or null.
     */
    private fun getUserInfo(uid: String): User? {
        for (user in allUsers) {
            if (user.id == uid) return user
        }
        return null
    }

    /**
     * The return inside let is a non-local return from showMore, so the dialog opens only for a
     * logged-in user.
     */
    private fun showMore(
        feed: Feed,
        posi: Int
    ) {
        UserManager.getInstance().judgeLoginAndShowDialog(activity!!).let { result ->
            if (result.first != UserManager.LoginState.LOGINED) {
                return
            }
        }

        dialog = MoreDialog(activity as BaseActivity, feed, posi, MoreDialog.State.other, object : MoreDialog.MoreListener {
            override fun onReportClick() {
                showReportDialog(feed.user_id, feed.id)
            }

            // Both callbacks remove the row at the given position when it is below listData.size,
            // then redraw the whole list.
            override fun onDelete(position: Int?) {
                if (position ?: 0 >= 0) {
                    if (position!! < listData.size) {
                        listData.removeAt(position)
                        adapter?.notifyDataSetChanged()
                    }

                }
            }

            override fun onUnLike(position: Int?) {
                if (position ?: 0 >= 0) {
                    if (position!! < listData.size) {
                        listData.removeAt(position)
                        adapter?.notifyDataSetChanged()
                    }

                }
            }
        })
    }


    /**
     * Opens the report screen for a feed, with the author's id as the account, scene "feed" and
     * mid as the scene id.
     */
    fun showReportDialog(
        curUserId: String,
        mid: Long?
    ) {
        val intent = mid?.let {
            ReportActivity.Builder()
                .setAccount(curUserId)
                .setScene("feed")
                .setSceneId(it)
                .build(context)
        }
        startActivity(intent)
    }

    /**
     * Removes the login listener before the base class tears the view down.
     */
    override fun onDestroyView() {
        UserManager.getInstance().unregisterListener(this)
        super.onDestroyView()
    }


    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            type: Int = 0,
            partyType: Int = 0,
            isHead: Boolean = false,
            user_id: String = "",
            isHome: Boolean = false,
            bottomRefreshMargin: Int = 0,
            isShowDistance:Boolean = true //默认显示距离，有特殊情况不显示时需要传参
        ) = NearListFragment().apply {
            arguments = Bundle().apply {
                putInt(
                    "type",
                    type
                )
                putInt(
                    "partyType",
                    partyType
                )
                putBoolean(
                    "isHead",
                    isHead
                )
                putString(
                    "user_id",
                    user_id
                )
                putBoolean(
                    "isHome",
                    isHome
                )
                putInt(
                    "bottomRefreshMargin",
                    bottomRefreshMargin
                )
                putBoolean("isShowDistance",isShowDistance)
            }
        }
    }


    /**
     * Kept so that only one timer runs at a time: startFlushHotUser disposes the previous one
     * before it starts another.
     */
    var hotUserDisposable: Disposable? = null
    /**
     * Observable.interval waits 60 seconds before its first tick. The first list therefore comes
     * from initRecommend, and this timer only refreshes it afterwards.
     */
    private fun startFlushHotUser() {
        hotUserDisposable?.dispose()
        hotUserDisposable =
            Observable.interval(
                60,
                TimeUnit.SECONDS
            )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe {
                    getRecommendUsers()
                }
    }

    private fun stopFlushHotUser() {
        hotUserDisposable?.dispose()
    }

    /**
     * The timer stops on pause and is restarted by onResume.
     */
    override fun onPause() {
        super.onPause()
        stopFlushHotUser()
    }

    var hotUserAdapter: HotUserAdapter? = null
    /**
     * Builds the header: a horizontal hot-user strip and two fixed tiles. It adds the header to
     * adapter and fetches recommended users once. It depends on adapter already having been
     * created by initView.
     */
    private fun initRecommend() {
        curHeadView =
            View.inflate(
                context,
                R.layout.nearby_recy_head,
                null
            )

        curHeadView?.findViewById<RecyclerView>(R.id.rc_recommend)?.layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false
            )
        hotUserAdapter = HotUserAdapter(arrayListOf())
        // Spacing between strip items comes from the dp12 dimension resource.
        curHeadView?.findViewById<RecyclerView>(R.id.rc_recommend)?.addItemDecoration(
            ItemDividerLinearLayout(0,
                resources.getDimension(R.dimen.dp12).toInt())
        )
        hotUserAdapter?.onItemClickListener =
            object : BaseQuickAdapter.OnItemClickListener {
                // Opens the tapped user's profile under "account_key". A missing or empty id is
                // ignored.
                override fun onItemClick(adapter: BaseQuickAdapter<Any,
                        BaseViewHolder>, view: View, i: Int) {
                    val hotUser = hotUserAdapter?.data?.get(i)?.user
                    val id = hotUser?.id
                    if (TextUtils.isEmpty(id)) return
                    val intent = Intent(context, UserInfoActivity::class.java)
                    intent.putExtra("account_key",id)
                    context?.startActivity(intent)
                }
            }
        curHeadView?.findViewById<RecyclerView>(R.id.rc_recommend)?.adapter = hotUserAdapter

        // For this one distribution channel, the rl tile is hidden.
        if (UpdateUtil.getChannel() == "xiaomi") {
            curHeadView?.findViewById<RelativeLayout>(R.id.rl)?.visibility = View.GONE
        }
        curHeadView?.findViewById<LinearLayout>(R.id.vip)?.visibility = View.INVISIBLE
        curHeadView?.findViewById<CircleImageView>(R.id.iv)
            ?.setImageResource(R.mipmap.hot_user_1_bg)
        curHeadView?.findViewById<TextView>(R.id.tv_tag)?.text =
            getString(R.string.Dynamic_RecommendVideoDes)
        curHeadView?.findViewById<TextView>(R.id.tv_tag)
            ?.setBackgroundResource(R.drawable.tag_bg)
        curHeadView?.findViewById<TextView>(R.id.tv_name)?.text =
            getString(R.string.Dynamic_SendVideo)
        curHeadView?.findViewById<TextView>(R.id.tv_name)
            ?.setTextColor(Color.parseColor("#FF7086"))

        // The rl tile only posts a MatchEvent on the bus.
        curHeadView?.findViewById<RelativeLayout>(R.id.rl)?.also { rl ->
            rl.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    RxBus2.getInstance().post(
                        MatchEvent()
                    )
                }
            })
        }


        // The chat_room tile is configured through its nested views, using the same child ids as
        // the rl tile.
        curHeadView?.findViewById<View>(R.id.chat_room)?.findViewById<LinearLayout>(R.id.vip)?.visibility =
            View.INVISIBLE
        curHeadView?.findViewById<View>(R.id.chat_room)?.findViewById<CircleImageView>(R.id.iv)
            ?.setImageResource(R.mipmap.img_cainixihuan)
        curHeadView?.findViewById<View>(R.id.chat_room)?.findViewById<TextView>(R.id.tv_tag)?.text =
            getString(R.string.Dynamic_GuessLove)
        curHeadView?.findViewById<View>(R.id.chat_room)?.findViewById<TextView>(R.id.tv_tag)
            ?.setBackgroundResource(R.drawable.tag_bg_bule)
        curHeadView?.findViewById<View>(R.id.chat_room)?.findViewById<View>(R.id.view)
            ?.setBackgroundResource(R.drawable.hot_user_blue)
        curHeadView?.findViewById<View>(R.id.chat_room)?.findViewById<TextView>(R.id.tv_name)?.text =
            getString(R.string.Dynamic_GuessLove)
        curHeadView?.findViewById<View>(R.id.chat_room)?.findViewById<TextView>(R.id.tv_name)
            ?.setTextColor(Color.parseColor("#F7B500"))

        curHeadView?.findViewById<View>(R.id.chat_room)?.also { view ->
            view.setOnClickListener(object :
                OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // activity!! throws if the fragment is detached when the tile is tapped.
                    val context = activity!!
                    val intent = Intent(context, MeetActivity::class.java)
                    context.startActivity(intent)
                }
            })
        }
        // The header is added only if adapter exists.
        curHeadView?.also {
            adapter?.addHeadView(it)
        }
        getRecommendUsers()
    }

    /**
     * Requests recommended users for the app locale on the io scheduler and handles them on the
     * main thread.
     */
    private fun getRecommendUsers() {
        PostRequest.getPostRequest().getNearRecommend(LanguageManager.getAppLocale().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : NetResult<List<HotUserBean>>(RecommendUsersObserver) {
                            override fun onSuccess(result: List<HotUserBean>) {
                                val data = hotUserAdapter?.data
                                // An empty strip takes the result as it is. Otherwise
                                // flushHotUserList merges it, and a null adapter also leads down
                                // that branch.
                                if (data != null && data.size == 0) { //本地规则，本地未有缓存，则直接添加
                                    hotUserAdapter?.setNewData(result)
                                } else { //已有本地数据，则更新数据
                                    // A result that is not an ArrayList is replaced by an empty
                                    // list, so nothing is added.
                                    flushHotUserList(result as? ArrayList<HotUserBean> ?: ArrayList())
                                }
                            }

                        }
                )
    }

    /**
     * Compares old and new users by user id. An old row with no match goes into deletePosition; a
     * match records the new index in replacePosition. Matched users are then taken out of
     * newDatas, so only users not yet shown are appended.
     */
    private fun flushHotUserList(newDatas: ArrayList<HotUserBean>) {
        val replacePosition = ArrayList<Int>()
        val deletePosition = ArrayList<Int>()
        val oldDatas = hotUserAdapter?.data ?: ArrayList()
        for (oi in oldDatas.indices) {
            var isDeleteDivider = true
            var ni = -1
            for (i in newDatas.indices) {
                if (oldDatas[oi].user.id == newDatas[i].user.id) {
                    isDeleteDivider = false
                    ni = i
                    break
                }
            }
            if (isDeleteDivider) {
                deletePosition.add(oi)
            } else {
                replacePosition.add(ni)
            }
        }

        // Counts the removals made so far. It is later passed to HotUserSortTask.
        val nowPosition = Ref.IntRef().also { it.element = 0 }

        // The indexes are sorted in ascending order, and each removal shifts the later items left
        // by one, which is why the count of removals is subtracted. For example, new [A, B, C, D]
        // with B and D already shown gives [1, 3]: remove index 1, then index 3 - 1 = 2, leaving
        // [A, C] to append.
        replacePosition.sort()
        replacePosition.forEach { position ->  //从新数据中移除列表里已有的用户
            newDatas.removeAt(position - nowPosition.element)
            nowPosition.element++
        }
        hotUserAdapter?.addData(newDatas)

        hotUserAdapter?.notifyDataSetChanged()
        // HotUserSortTask runs on a new thread and receives the number of matched users and the
        // old indexes that have no match.
        thread {
            HotUserSortTask(
                    this,
                    nowPosition,
                    deletePosition
            ).invoke()
        }

    }

}
