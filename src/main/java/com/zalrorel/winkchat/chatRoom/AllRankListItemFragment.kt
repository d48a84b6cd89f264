/*
 * Shows one ranking category as two swipeable pages, daily and weekly, with a MagicIndicator title
 * strip bound to a ViewPager. Each page is built by createView. It inflates a header, wires an
 * AllRankListAdapter and an empty-state view, and subscribes to AttentionChangedEvent so a follow
 * triggers a reload. Every page load goes through AllRankDataLoader, which receives the shared
 * items list, the adapter and the page scope. Taps on list entries call back into enterUserInfo
 * and enterLiveRoom.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.chatRoom.wiget.CustomPagerTitleView
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.NoItemView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 排行榜. 全部. listFragment
 * 注意本界面是两页. 日,周.
 */
class AllRankListItemFragment :NewBaseFragment() {

    companion object {
        val RANK_TYPE = "rank_type"
        /**
         * Stores the ranking category under RANK_TYPE in the arguments, where the type property
         * reads it back.
         */
        fun instanceOf(rankType: Int): AllRankListItemFragment {
            val fragment = AllRankListItemFragment()
            val bundle = Bundle()
            bundle.putInt(RANK_TYPE, rankType)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Deferred until first use because getString needs the fragment to be attached. NONE means no
     * lock is taken.
     */
    val titles by lazy(LazyThreadSafetyMode.NONE) {
        arrayOf(
            getString(R.string.Rank_DailyList),
            getString(R.string.RankList_Weekly)
        )
    }
    val DAY by lazy(LazyThreadSafetyMode.NONE) { getString(R.string.Time_Day)}
    val WEEK by lazy(LazyThreadSafetyMode.NONE) { getString(R.string.Common_Week)}

    /**
     * 该榜单的种类
     */
    val type by lazy {
        // Falls back to 0 when there are no arguments. Bundle.getInt also returns 0 when the key
        // is missing.
        arguments?.getInt(RANK_TYPE) ?: 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all_rank_list_item
    }

    lateinit var mTimer: Handler
    lateinit var simplePagerTitleView: CustomPagerTitleView
    override fun initView(rootView: View) {
        super.initView(rootView)
        // The Handler is bound to the thread that runs initView. onDestroy requires it to be
        // initialised.
        mTimer = Handler()
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.allRankItemIndicator)
        val commonNavigator = CommonNavigator(activity)
        val allRankTitleAdapter = AllRankTitleAdapter(commonNavigator,this)
        commonNavigator.adapter = allRankTitleAdapter
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(requireView().findViewById(R.id.allRankItemIndicator), requireView().findViewById(R.id.allRankItemVp))
        // With only two pages, a limit of 2 keeps both pages alive. The adapter therefore never
        // has to destroy a page, and each page's list and event subscription are built only once.
        requireView().findViewById<ViewPager>(R.id.allRankItemVp).offscreenPageLimit = 2
        requireView().findViewById<ViewPager>(R.id.allRankItemVp).adapter = object :PagerAdapter(){
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                //注意rank type
                val view = createView(  if (position==0)1 else 2)
                container.addView(view)
                return view
            }

            override fun getCount(): Int {
                return 2
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // instantiateItem returns the page view itself as its key, so identity of the two
                // is the correct match.
                return  view == obj
            }

        }
    }

    /**
     * onDestroy removes every Runnable in this list from mTimer and then empties the list.
     */
    var runnableList = ArrayList<Runnable>()


    /**
     * 创建本fragment下的排行榜listview.
     * @param scope 榜单范围, 第一页为1, 第二页为2.
     */
    fun createView(scope: Int): View {
        activity?.let {
            it.showLoading()
        }
        val inflate = LayoutInflater.from(activity).inflate(R.layout.all_rank_list_layout, null)
        val inflate2 = inflate.context
        val ltRecyclerView = LTRecyclerView(inflate2)
        // This single list is shared by the adapter, the attention observer and the data loader.
        // Whatever the loader puts in it is what the adapter shows.
        val items = ArrayList<AllRankItemBean>()
        val allRankAdapter = AllRankListAdapter(items, R.layout.all_rank_list_item_layout, null,items,R.layout.all_rank_list_item_layout)
        allRankAdapter.fragment = this
        ltRecyclerView.adapter = allRankAdapter
        // Pull-to-refresh and load-more are both turned off, so the page reloads only on its first
        // creation and after an AttentionChangedEvent.
        ltRecyclerView.refreshLayout.isEnabled = false
        ltRecyclerView.setRefresh(isLoadMore = false,isAutoLoad = false)
        val noItemContext = inflate.context
        val noItemView = NoItemView(noItemContext)
        val s = getString(R.string.Rank_SeatWait)
        val dimenInt1 = toDimenInt(R.dimen.dp20)
        noItemView.iv.setImageResource(R.mipmap.img_empty_phb)
        noItemView.tv.text = s
        noItemView.tv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dimenInt1
            rightMargin = toDimenInt(R.dimen.dp50)
            leftMargin = rightMargin
        }
        noItemView.tv.setTextColor(toColor("#D2D2D2"))
        noItemView.tv.textSize = 14f
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = toDimenInt(R.dimen.dp400)
        }
        ltRecyclerView.setNoItemView(noItemView, layoutParams )
        //添加头部的视图
        allRankAdapter.addHeadView(inflate)
        //关注取消关注后刷新界面
        RxBus2.getInstance()
            .toObservable(AttentionChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AttentionChangedObserver(subscriber = this,outer = this,headerView = inflate,
                items = items,adapter = allRankAdapter,dateType = scope,listView=ltRecyclerView))
        //刷新界面
        getDataAndRefreshView(inflate,items,allRankAdapter,scope,ltRecyclerView)
        return ltRecyclerView

    }

    /**
     * 获取数据,并显示.
     *
     */
    fun getDataAndRefreshView(inflate: View?,
                              items: List<AllRankItemBean>, allRankAdapter: BaseLtAdapterOneType<AllRankItemBean>, scope: Int, listView: LTRecyclerView) {
        // The fragment is passed as the subscriber, and the loader receives everything it needs to
        // fill items and refresh the header and list for this scope.
        main(subscribe = this,
            callback = AllRankDataLoader(this,scope,inflate,items,allRankAdapter,listView))
    }

    /**
     *  进入用户资料
     * @param userId 用户id
     */
    fun enterUserInfo(userId: String) {
        // Throws if the fragment is no longer attached to an activity.
        val context: Context = activity!!
        val intent = Intent(context, UserInfoActivity::class.java)
        intent.putExtra("account_key", userId)
        context.startActivity(intent)
    }

    /**
     * 进入直播间, 需要录音权限.
     */
    fun enterLiveRoom(roomId: Int) {
        // The room is entered only after RECORD_AUDIO is granted. If the callback reports that it
        // will not ask again, a reminder dialog naming the microphone permission is shown, but
        // only while an activity is still attached.
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnOkPermissionCallBack(){
            override fun onPermissionOk() {
                // msgID is incremented each time a room is entered from here, before
                // RoomUtils.enterRoom runs.
                BaseAudioRoomActivity.msgID++
                RoomUtils.enterRoom(activity as BaseActivity, roomId.toInt())
            }

            override fun onPermissionNotAsking(permission: String) {
                activity?.let {
                    val message = it.getString(R.string.Permission_OpenPermissionGuide, it.getString(R.string.Permission_Micro))
                    PermissionsUtil.showRemindDialog(it, message)
                }
            }
        },Manifest.permission.RECORD_AUDIO)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes pending callbacks so none run on mTimer after the fragment is gone.
        runnableList.forEach {
            mTimer.removeCallbacks(it)
        }
        runnableList.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
