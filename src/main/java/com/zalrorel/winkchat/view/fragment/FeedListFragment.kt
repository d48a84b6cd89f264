/*
 * Shows a paged list of feeds for the city code passed in the arguments under "code", loading each
 * page from PostRequest.feedList. The id of the last feed loaded is kept in sinceId and sent with
 * the next request. Pulling down, or tapping the end-of-list layout, resets sinceId to 0 so the
 * next response replaces the list, while pulling up keeps the cursor and appends. Every response
 * passes through doAttentionFeedList and then addDatas, which attach to each feed its author from
 * the users in this or earlier pages, kept in allUsers. The more dialog removes rows from listData
 * in place and notifies the adapter.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedSlice
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.nearby.NearbyListAdaper
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.report.ReportActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FeedListFragment : NewBaseFragment() , OnUpAndDownListener {

    private var dialog: MoreDialog? = null
    private lateinit var adapter:NearbyListAdaper<Any>
    /**
     * Id of the last feed appended; 0 marks the next response as a first page that clears the
     * list.
     */
    var sinceId=0L
    /**
     * Sent as the page size and reused when deciding whether pull-up loading stays enabled.
     */
    private val PAGE_SIZE_LIMIT = 20
    private val listData = arrayListOf<Feed>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_feed_list
    }
    /**
     * Users keyed by id, gathered across pages so a later feed can find an author sent earlier;
     * cleared together with listData.
     */
    private  val allUsers: HashMap<String, User> = hashMapOf()
    var cityCode:String=""

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(root: View) {
        requireView().findViewById<LTRecyclerView>(R.id.rc).setOnUpAndDownListener(this)
        requireView().findViewById<LTRecyclerView>(R.id.rc).getRefreshLayout().setEnabled(true)
        var footView =  View.inflate(context, R.layout.nearby_no_item,null);
        adapter = NearbyListAdaper<Any>(context!!, listData, object :OnBindingItemClickListenerNew{
            override fun onClicked(view: View, UiBean: Any?, position: Int) {
                when(view.id){
                    // The item's more button opens the dialog for that row; the bean is cast to
                    // Feed.
                    com.zalrorel.winkchat.store2.R.id.nearby_item_more-> {
                        showMore(UiBean as Feed,position)
                    }
                    // Tapping the end layout reloads from the first page.
                    com.zalrorel.winkchat.store2.R.id.nearby_end_layout->{
                        sinceId=0L
                        getData()
                    }
                }
            }
        },TAG, true, footView)
        requireView().findViewById<LTRecyclerView>(R.id.rc).adapter=adapter


        // FeedStateBusBean events are delivered on the main thread to an RxBusObserver built with
        // this fragment.
        with(RxBus2.getInstance()){
            toObservable(FeedStateBusBean::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RxBusObserver(this@FeedListFragment,this@FeedListFragment))
        }
        // With no "code" argument, an empty city code is sent.
        cityCode=arguments?.getString("code") ?: ""
        getData()
    }

    fun flushList(follow:Int,userId:String){
        // Sets follow_state on every listed feed posted by userId. The work runs and emits on
        // main. The subscription is passed to add().
        var addSubscribe=Observable.create(object : ObservableOnSubscribe<Int> {
            override fun subscribe(it: ObservableEmitter<Int>) {
                // Matches on feed.user_id, so every listed feed by that author changes, not just
                // one row.
                for (feed in listData) {
                    if (feed.user_id==userId){
                        feed.user.follow_state=follow
                    }
                }
                it?.onNext(0)
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe { }
        add(addSubscribe)
    }

    /**
     * Pull-up requests the page after the current sinceId.
     */
    override fun up() {
        getData()
    }
    override fun down() {
        sinceId=0L
        getData()
    }
    private fun getData() {
        // Only cityCode, sinceId and the page size vary between calls; the request runs on the io
        // scheduler and results arrive on main.
        PostRequest.getPostRequest().feedList("",1,0,cityCode,0,sinceId,PAGE_SIZE_LIMIT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<FeedSlice>(this@FeedListFragment) {
                override fun onSuccess(baseResp: FeedSlice) {
                    doAttentionFeedList(baseResp)
                }
                // Stops the top spinner, then returns whatever the default error handling returns.
                override fun onError(code: Int, t: Throwable): Boolean {
                    this@FeedListFragment.view?.findViewById<LTRecyclerView>(R.id.rc) ?.setTopRefresh(false)
                    return super.onError(code, t)
                }
            })
    }

    /**
     * 处理请求到的数据
     */
    fun doAttentionFeedList(feedSlice: FeedSlice){

        // A zero cursor means a fresh load, so old rows and users are dropped first.
        if (sinceId==0L){
            listData.clear()
            allUsers.clear()
            view?.findViewById<LTRecyclerView>(R.id.rc) ?.setTopRefresh(false)
        }
        addDatas(feedSlice)
    }
    private fun addDatas(feedSlice: FeedSlice) {
        // A null or empty users list adds nothing.
        if ((feedSlice.users?.size ?: 0)>0) {
            for (user in feedSlice.users) {
                val uid=user.id
                allUsers.put(uid,user)
            }
        }

        if (feedSlice.feeds != null && feedSlice.feeds.size > 0) {
            // The cursor becomes the last feed's id, e.g. feeds with ids 90, 85, 80 leave sinceId
            // at 80. A page without feeds leaves sinceId unchanged, so the next pull-up sends the
            // same request.
            sinceId = feedSlice.feeds[feedSlice.feeds.size - 1].id
            for (feed in feedSlice.feeds) {
                val uid=feed.user_id
                val user=allUsers.get(uid)
                // feed.user is null when the author's id is not in allUsers.
                feed.user=user
                listData.add(feed)
            }
        }
        adapter?.notifyDataSetChanged()
        // Tests the total row count, not this page's size: pages of 20 and then 5 give 25, so
        // pull-up stays enabled.
        view?.findViewById<LTRecyclerView>(R.id.rc)?.setBottomRefresh(listData.size>= PAGE_SIZE_LIMIT)
    }


    /**
     * 显示更多的dialog
     * @param feed Feed
     * @param position Int
     */
    private fun showMore(feed: Feed, position: Int){
        // Only a LOGINED state continues; any other state returns here.
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED) {
            return
        }
        // The dialog opens in the "other" state and is kept in the dialog field.
        dialog = MoreDialog(activity as BaseActivity,feed,position,MoreDialog.State.other,
                object : MoreDialog.MoreListener {
                    override fun onReportClick() {
                        showReportDialog(feed.user_id, feed.id)
                    }

                    // Removes the row only when position lies inside listData.
                    override fun onDelete(position: Int?) {
                        if ((position ?: 0) >= 0 && position!! < listData.size) {
                            listData.removeAt(position)
                            adapter.notifyItemRemoved(position)
                        }
                    }

                    override fun onUnLike(position: Int?) {
                        if ((position ?: 0) >= 0 && position!! < listData.size) {
                            listData.removeAt(position)
                            adapter.notifyItemRemoved(position)
                        }
                    }
                })
    }
    /**
     * 举报
     */
    fun showReportDialog(curUserId: String, mid: Long?) {
        // The report intent uses scene "feed" and the feed id; it is built only when mid is
        // non-null.
        val intent = mid?.let {
            ReportActivity.Builder()
                    .setAccount(curUserId)
                    .setScene("feed")
                    .setSceneId(it)
                    .build(context)
        }
        startActivity(intent)
    }
}
