/*
 * Lets the user pick a song from two pager tabs, or from a server search that replaces the tabs on
 * screen. onCreate wires the click listeners and builds the pager and the search list. It also
 * subscribes to download-success events, which reload the second tab. Search state lives in
 * isSearch, searchContent, page and searchList: the enter handler resets it, the load-more
 * listener extends it, and exitSearch undoes the view swap. The two tab fragments are created
 * lazily and shared by the pager adapter and the listeners that refresh them.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentPagerAdapter

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.SongDownloadSuccessEvent
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.addPageListener
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.NetMusicAdapter
import com.zalrorel.winkchat.view.audio.room.db.NetMusicBean
import com.zalrorel.winkchat.view.audio.room.fragment.MusicListFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_choose_a_song.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * BaseActivity reads getLayoutId and isUseDefaultTheme; here they give the song-picking layout and
 * turn the default theme off.
 */
class ChooseASongActivity :BaseActivity() {


    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_a_song
    }

    /**
     * True while the search list is shown instead of the tabs; onBackPressed reads it to leave
     * search rather than finish.
     */
    var isSearch=false

    /**
     * Page index for search paging; each new search resets it to 0, and it is incremented before
     * each extra load.
     */
    var page=0
    /**
     * Reuses the fragment that FragmentPagerAdapter tagged for position 0 after recreation, else
     * makes a new one, so refresh calls reach the instance the pager holds.
     */
    val leftMusicListFragment: MusicListFragment by lazy { (supportFragmentManager.findFragmentByTag("android:switcher:${vp.id}:0") as? MusicListFragment) ?: MusicListFragment.create(0) }
    /**
     * Same lookup for position 1; the download-success subscription refreshes this one.
     */
    val rightMusicListFragment: MusicListFragment by lazy { (supportFragmentManager.findFragmentByTag("android:switcher:${vp.id}:1") as? MusicListFragment) ?: MusicListFragment.create(1) }
    /**
     * Query of the last submitted search, reused by load-more.
     */
    var searchContent=""
    /**
     * Backing list of the search adapter: cleared on a new search, appended on load-more, then the
     * adapter is notified.
     */
    val searchList=ArrayList<NetMusicBean>()
    /**
     * Page size for search requests, and the divisor that decides whether more pages may exist.
     */
    val LIMIT=20


    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this,true)
        super.onCreate(savedInstanceState)
        rv.refreshLayout.isEnabled = false
        val shear=tvShear as TextView
        shear.background=ShapeAndSelectUtil.createShape(this,"#EDEEF2-17.5")
        tvShear.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                // A click without a view is reported
                if (v==null)
                    uploadNullPointerException()
                // Swaps to search mode: the search field and list appear, while the tabs, bottom
                // group and back arrow hide and cancel shows.
                et.setShow(true)
                rv.setShow(true)
                indicator.setShow(false)
                vp.setShow(false)
                groupBottom.setShow(false)
                ivBack.setShow(false)
                tvCancel.setShow(true)
                KeyBoardUtil.showKeyboard(et)
                (tvShear as TextView).text=""
                isSearch=true
                // Deferred through post, so the empty-list placeholder is hidden after the list
                // becomes visible and before any query returns.
                post {
                    rv.getNoItemView()?.setShow(false)
                }
            }
        })
        // On submit, starts a fresh search: the query is stored, page is reset, and the first
        // request uses offset page (0) with LIMIT 20.
        et.enter { str ->
            KeyBoardUtil.HideKeyboard(et)
            searchContent=str
            page=0
            showLoading()
            val dsl=INetDSL<List<NetMusicBean>>()
            dsl.function=iPost.searchMusic(str,page,LIMIT)
            // Replaces rather than appends results. Bottom loading stays on only when the count is
            // a multiple of LIMIT: 20 results give 20%20==0 so more can load, 13 give 13 so it
            // stops, and zero results also give 0. The placeholder shows only for an empty list.
            dsl.success {musicList ->
                searchList.clear()
                searchList.addAllNotNull(musicList)
                rv.setBottomRefresh(searchList.size%LIMIT==0)
                rv.getNoItemView()?.setShow(searchList.isEmpty())
                rv.notifyDataSetChanged()
            }
            private_start(dsl,this@ChooseASongActivity)
        }
        flRefresh.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v==null)
                    uploadNullPointerException()
                // Reloads only the first tab, after showing the loading indicator.
                showLoading()
                leftMusicListFragment.refreshData()
            }
        })
        tvCancel.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v==null)
                    uploadNullPointerException()
                exitSearch()
            }
        })
        // The icon and the text share one listener that opens the upload page
        val uploadListener=object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v==null)
                    uploadNullPointerException()
                // The activity is resolved through tvUpload; SINGLE_TOP keeps a second upload page
                // from stacking when one is already on top.
                val activity=tvUpload.getActivity()
                val intent=Intent(activity,UploadMusicActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                activity.startActivity(intent)
            }
        }
        tvUpload.setOnClickListener(uploadListener)
        ivUpload.setOnClickListener(uploadListener)
        initVp()
        initRv()
        // Refreshes the second tab on the main thread whenever a SongDownloadSuccessEvent arrives.
        RxBus2.getInstance().toObservable(SongDownloadSuccessEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Observer<Any>{
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    // The subscription is handed to BaseActivity's add.
                    add(d)
                }

                override fun onNext(t: Any) {
                    // A payload that fails the cast, or a failing refresh, is routed to onError,
                    // which reports it to Bugly instead of throwing.
                    try {
                        t as SongDownloadSuccessEvent
                        rightMusicListFragment.refreshData()
                    }catch (e:Throwable){
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }
            })
    }

    /**
     * Reverses the search swap and clears the query text. The bottom group returns only when the
     * pager is on the first tab, matching the page listener.
     */
    fun exitSearch(){
        isSearch=false
        et.setShow(false)
        et.setText("")
        rv.setShow(false)
        indicator.setShow(true)
        vp.setShow(true)
        if (vp.currentItem==0)
            groupBottom.setShow(true)
        ivBack.setShow(true)
        tvCancel.setShow(false)
        KeyBoardUtil.HideKeyboard(et)
        (tvShear as TextView).text=R.string.Live_SearchTip.toText()
    }

    /**
     * In search mode, Back leaves search instead of closing the activity.
     */
    override fun onBackPressed() {
        if (isSearch){
            exitSearch()
            return
        }
        super.onBackPressed()
    }

    private fun initRv() {
        // Pull-to-refresh is off, so results arrive only through the enter handler and through up.
        rv.refreshLayout.isEnabled = false
        rv.setAdapter(NetMusicAdapter(searchList,this,true))
        rv.setOnUpAndDownListener(object : OnUpAndDownListener {
            // Load-more raises page before the request, so the offset is page*LIMIT: after the
            // first search at offset 0, the next calls ask for offset 20, then 40. Results are
            // appended, and the same multiple-of-LIMIT test decides whether loading continues.
            override fun up() {
                page++
                val dsl=INetDSL<List<NetMusicBean>>()
                dsl.function=iPost.searchMusic(searchContent,page*LIMIT,LIMIT)
                dsl.success {musicList ->
                    searchList.addAllNotNull(musicList)
                    rv.setBottomRefresh(searchList.size%LIMIT==0)
                    rv.notifyDataSetChanged()
                }
                private_start(dsl,this@ChooseASongActivity)
            }

            override fun down() {
            }
        })
    }

    private fun initVp() {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible tab. getItem returns the
        // lazy fragments, so the pager and the listeners share instances.
        vp.adapter=object :FragmentPagerAdapter(supportFragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
            override fun getItem(position: Int): MusicListFragment {
                return if (position==0) leftMusicListFragment else rightMusicListFragment
            }

            override fun getPageTitle(position: Int): String {
                return if (position==0) getString(R.string.Live_SharedMusic) else getString(R.string.Live_RecentMusic)
            }

            override fun getCount(): Int {
                return 2
            }

        }
        // The bottom group belongs to the first tab only.
        vp.addPageListener {
            groupBottom.setShow(it==0)
        }
        indicator.setBackgroundColor(Color.parseColor("#ffffff"))
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.25f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return 2
            }

            // Titles repeat getPageTitle's strings; tapping a title moves the pager to that index.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text=getString(if (index==0) R.string.Live_SharedMusic else R.string.Live_RecentMusic)
                simplePagerTitleView.textSize=16f
                simplePagerTitleView.normalColor=Color.parseColor("#999999")
                simplePagerTitleView.selectedColor=Color.parseColor("#333333")
                simplePagerTitleView.setOnClickListener {
                    vp.currentItem=index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                indicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.setColors(Color.parseColor("#333333"))
                return indicator
            }

        }
        indicator.setNavigator(commonNavigator)
        // Binding forwards pager scroll and selection to the indicator, so the line follows
        // swipes.
        ViewPagerHelper.bind(indicator,vp)

    }

}
