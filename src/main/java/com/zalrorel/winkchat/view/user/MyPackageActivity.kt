/*
 * Shows the user's bag as four swipeable tabs with the coin balance above them, a recharge button,
 * and pages that reload when bus events arrive. onCreate fills tabLabels before initVP, because
 * the tab strip and the pager both size themselves from that list. initVP wires the tabs, then a
 * coroutine loads the bag. It sorts the items into three lists by their configured kind and loads
 * the gift slots separately. Only then does it install the pager adapter. Pages are later found by
 * their adapter's thisKind(), and updateList records which kinds still need a reload the next time
 * a tab is selected.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.ScaleTransitionPagerTitleView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BagBean
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Config
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.model.beans.bag.BagData
import com.zalrorel.winkchat.model.beans.bag.ItemDataBean
import com.zalrorel.winkchat.model.http.awaitOrThrow
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BasePackageAdapter
import com.zalrorel.winkchat.view.adapter.PackageDressAdapter
import com.zalrorel.winkchat.view.adapter.PackageGiftAdapter
import com.zalrorel.winkchat.view.adapter.PackageGiftBagAdapter
import com.zalrorel.winkchat.view.adapter.PackagePropAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class MyPackageActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_my_package

    /**
     * Tab titles in pager position order (0 item, 1 dress-up, 2 gift bag, 3 gift). The navigator
     * count, the title views and the pager count all read this list.
     */
    lateinit var tabLabels: ArrayList<String>
    /**
     * Kinds waiting for a reload. Duplicates can build up, because every kind 0 event appends 1
     * and 2, and each reload removes only one matching entry.
     */
    val updateList = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order here must match the positions handled in instantiateItem.
        tabLabels =
            arrayListOf(
                getString(R.string.Mall_Item),
                getString(R.string.Mall_DressUp),
                getString(R.string.Mall_GiftBag),
                getString(R.string.Mall_Gift),
            )
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Mall_MyPackage)
        // Reads the cached user info. If there is none, the text is set to null and the balance
        // shows empty.
        findViewById<TextView>(R.id.tvCoin).text = UserManager.getInstance().userInfo?.coin
        //充值
        findViewById<View>(R.id.tvCharge).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View? ) {
                // A null view is only reported; the pay dialog still opens.
                if (v == null) {
                    uploadNullPointerException()
                }
                // On success, the balance is re-read from UserManager instead of waiting for a
                // CoinBean event.
                showBottomPayDialog(this@MyPackageActivity, 37, okListener = {
                    findViewById<TextView>(R.id.tvCoin).text = UserManager.getInstance().getUserInfo().coin
                });
            }
        })
        initVP()
        // Balance updates arrive on the main thread. A failed cast is passed to this observer's
        // own onError, which only reports it, so the subscription keeps receiving later events.
        RxBus2.getInstance()
            .toObservable(CoinBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Observer<Any> {
                    override fun onSubscribe(disposable: Disposable) {
                        add(disposable)
                    }

                    override fun onNext(data: Any) {
                        try {
                            val coinCB = data as CoinBean
                            // The safe call on findViewById means an event that arrives without
                            // the view in place does nothing.
                            findViewById<TextView?>(R.id.tvCoin)?.text = coinCB.coin.toString()
                        } catch (throwable: Throwable) {
                            onError(throwable)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        CrashReport.postCatchedException(throwable)
                    }

                    override fun onComplete() {
                    }
                },
            )
        // Bag change events arrive on the main thread. Errors are reported the same way as for
        // coin events and do not end the stream.
        RxBus2.getInstance()
            .toObservable(BagData::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Observer<Any> {
                    override fun onSubscribe(disposable: Disposable) {
                        add(disposable)
                    }

                    override fun onNext(data: Any) {
                        try {
                            val data = data as BagData
                            // Kind 0 queues kinds 1 and 2 for a refresh on their next selection.
                            // Kinds 1 and 3 refresh their page at once. Kind 2 is only queued.
                            if (data.kind == 0) {
                                updateList.add(1)
                                updateList.add(2)
                            } else if (data.kind == 1 || data.kind == 3) {
                                // Returns null, so nothing happens, if no page of that kind has
                                // been built yet.
                                page(data.kind)?.let {
                                    (it.adapter as? BasePackageAdapter)?.down()
                                }
                            } else if (data.kind == 2) {
                                updateList.add(data.kind)
                            }
                        } catch (throwable: Throwable) {
                            onError(throwable)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        CrashReport.postCatchedException(throwable)
                    }

                    override fun onComplete() {
                    }
                },
            )
    }

    /**
     * Every instantiateItem call overwrites this field, so it refers to the adapter built most
     * recently, not necessarily the one on screen.
     */
    var adapter: LtAdapter<BaseLtViewHolder>? = null

    /** The page of the bag of this kind: the pager holds its pages in the order it made them, not by position. */
    private fun page(kind: Int) = findViewById<ViewPager>(R.id.vp).children.map { it as LTRecyclerView }
        .firstOrNull { (it.adapter as? BasePackageAdapter)?.thisKind() == kind }

    private fun initVP() {
        // Extra "index" from the launching intent, defaulting to 2. The mapping to a pager
        // position is applied at the end of initVP.
        val pageIndex: Int =
            intent.getIntExtra("index", 2)
        val commonNavigator =
            CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.25f
        commonNavigator.adapter =
            object : CommonNavigatorAdapter() {
                override fun getCount(): Int = tabLabels.size

                override fun getTitleView(
                    context: Context,
                    index: Int,
                ): IPagerTitleView =
                    ScaleTransitionPagerTitleView(context).apply {
                        text = tabLabels[index]
                        minScale = 0.7f
                        textSize = 20f
                        normalColor = Color.parseColor("#3A3C3C")
                        selectedColor = Color.parseColor("#333333")
                        setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // Tapping a title jumps straight to that page.
                                    findViewById<ViewPager>(R.id.vp).setCurrentItem(index)
                                }
                            },
                        )
                    }

                // Returning null draws no indicator line under the titles.
                override fun getIndicator(context: Context): IPagerIndicator? = null
            }
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        findViewById<ViewPager>(R.id.vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Reloads the page of kind position + 1 whenever any kind is pending, whether or not
            // that kind is the one queued. For example, with updateList [2], selecting position 0
            // reloads kind 1, and removing 1 leaves the list unchanged. Selecting position 1
            // reloads kind 2 and drops one 2. The last position is skipped.
            override fun onPageSelected(position: Int) {
                if (updateList.isNotEmpty() && position < tabLabels.size - 1) {
                    page(position + 1)?.let {
                        val adapter = it.adapter
                        if (adapter is BasePackageAdapter) {
                            adapter.down()
                            updateList.remove(adapter.thisKind())
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // Keeps the title strip's selection and scroll in step with the pager's swipes.
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.indicator),
            findViewById<ViewPager>(R.id.vp),
        )
        //初始化 当前页面 和 相邻页面的布局
        findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 3
        // Until this coroutine finishes, the pager has no adapter and shows no pages.
        // setCurrentItem runs last because it needs the adapter in place.
        main {
            val netData = iPost.getBagOfKind(0).checkAndGet(this@MyPackageActivity)
            lateinit var propData: MutableList<MultiItemEntity>
            lateinit var DressUpData: MutableList<MultiItemEntity>
            lateinit var giftBagData: MutableList<MultiItemEntity>
            lateinit var giftData: MutableList<BagBean.Slot>
            // Filtering and the second request run on the IO side. The lateinit lists are assigned
            // here and only read after withIO returns.
            withIO {
                val configMap = Config.getConfigValue()?.itemMap
                var netDataItems = netData.items
                // Items are split by the kind their item_id has in the config map. An item missing
                // from the map, or with any other kind, appears in no tab. If the map or the items
                // are null, all three lists are empty.
                propData = netDataItems?.filter { configMap?.get(it.item_id)?.kind == 1 }?.toMutableList() ?: ArrayList()
                DressUpData = netDataItems?.filter { configMap?.get(it.item_id)?.kind == 2 }?.toMutableList() ?: ArrayList()
                giftBagData = netDataItems?.filter { configMap?.get(it.item_id)?.kind == 3 }?.toMutableList() ?: ArrayList()
                // Sends the revision of the cached bag, or 0 if there is none, and caches any
                // result it gets. A "NOT_MODIFIED" failure reuses the cache, and any other failure
                // leaves the gift tab empty. Null slots are dropped.
                giftData = try {
                    iPost.getBag(
                        BagBean.lastBagBean?.revision ?: 0
                    ).awaitOrThrow((AppManager.getAppManager().currentActivity() as? BaseActivity ?: UserManager.getInstance()))?.apply { BagBean.lastBagBean = this }
                } catch (throwable: Throwable) {
                    if (throwable.message == "NOT_MODIFIED") {
                        BagBean.lastBagBean
                    } else {
                        null
                    }
                }?.slots?.filterNotNull()?.toMutableList() ?: ArrayList()
            }
            // Each page is created fresh per position. It holds the lists loaded above, so a page
            // that is rebuilt starts from those same list objects.
            findViewById<ViewPager>(R.id.vp).adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return tabLabels.size
                }

                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    // The page key returned by instantiateItem is the view itself, so identity
                    // comparison is enough.
                    return view == obj
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    if (obj is View) {
                        container.removeView(obj)
                    }
                }

                // The page is added to the container first and then given an adapter chosen by
                // position. Any position outside 0 to 3 throws.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    return LTRecyclerView(container.context).apply {
                        container.addView(this)
                        when (position) {
                            0 -> PackagePropAdapter(this@MyPackageActivity, this, propData).apply {
                                this@MyPackageActivity.adapter = this
                            }

                            1 -> PackageDressAdapter(this@MyPackageActivity, this, DressUpData).apply {
                                this@MyPackageActivity.adapter = this
                            }

                            2 -> PackageGiftBagAdapter(this@MyPackageActivity, this, giftBagData).apply {
                                this@MyPackageActivity.adapter = this
                            }

                            3 -> PackageGiftAdapter(this@MyPackageActivity, this, giftData).apply {
                                this@MyPackageActivity.adapter = this
                            }

                            else -> throw RuntimeException()
                        }
                        // Uses the field that the when branch just assigned, so it is always this
                        // page's adapter.
                        setAdapter(this@MyPackageActivity.adapter)
                        // The cast requires every package adapter to also be an
                        // OnUpAndDownListener; otherwise it throws.
                        setOnUpAndDownListener(this@MyPackageActivity.adapter as OnUpAndDownListener)
                        spanCount = 3
                        // View shown when the list for this page has no entries.
                        noItemView = inflate(container,R.layout.item_no_package)
                    }
                }
            }
            // Maps the intent index to a position: 2 becomes 1 (dress-up), 3 becomes 2 (gift bag),
            // and any other value, including the default path for 0, 1 or 4, opens position 0.
            findViewById<ViewPager>(R.id.vp).setCurrentItem(when (pageIndex) {
                2 -> 1
                3 -> 2
                else -> 0
            })
        }
    }
}
