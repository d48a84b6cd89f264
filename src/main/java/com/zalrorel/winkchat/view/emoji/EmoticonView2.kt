/*
 * Builds three pageable pickers for the gift panel (configured gifts, StaticConfig bags and the
 * user's package slots) and switches one shared ViewPager2 and its dot indicator between them. The
 * init coroutine loads config and package data, wraps each list in SelectBean with its first entry
 * selected, and publishes each paged adapter to its own AwaitValueNotify holder. showGifts,
 * showBags and showPackages each wait on their holder, then report the current selection to
 * listener, install the adapter and rebuild the dots. Page adapters are recorded in adapters by
 * page index, so an item adapter can refresh a cell on another page.
 */
package com.zalrorel.winkchat.view.emoji

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.model.beans.BagBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.awaitOrThrow
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AwaitValueNotify
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.checkCoroutineState
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.writeSP
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.toDimenInt
import kotlinx.coroutines.CoroutineScope
import retrofit2.awaitResponse

internal class EmoticonView2(
    val scope: CoroutineScope,
    val vp: ViewPager2,
    val ll: LinearLayout,
    val listener: IEmoticonSelectedListener
) {
    companion object {
        /**
         * Eight items per page, laid out by pagerAdapterOf as STICKER_PER_PAGE / 2 = 4 columns by
         * 2 rows; the item adapters' index / 8 arithmetic relies on this value.
         */
        const val STICKER_PER_PAGE = 2 * 4
    }

    /**
     * Filled by pagerAdapterOf's onBindViewHolder and indexed by page position. All three pickers
     * write to the same slots, so an entry holds whichever page adapter was bound last at that
     * position.
     */
    internal val adapters = mutableListOf<RecyclerView.Adapter<*>>()
    private val packageAdapterAwait = AwaitValueNotify<RecyclerView.Adapter<*>>()
    private val bagAdapterAwait = AwaitValueNotify<RecyclerView.Adapter<*>>()
    private val giftAdapterAwait = AwaitValueNotify<RecyclerView.Adapter<*>>()

    //礼物数据
    internal var mGifts: List<SelectBean<Gift>>? = null
    /**
     * These are the same list objects handed to the item adapters, so selections changed by taps
     * are seen here when a show method looks up the selected entry.
     */
    internal var mPackageGifts: List<SelectBean<BagBean.Slot>>? = null
    internal var mBagGifts: List<SelectBean<StaticConfig.Fudai>>? = null

    //背包数据
    internal var packageBean: BagBean? = null
    internal val dp2 = toDimenInt(R.dimen.dp2)
    private val dp3_5 = toDimenInt(R.dimen.dp3_5)

    /**
     * Stays true until a show method runs; init then calls showGifts only if no picker was chosen
     * before the data arrived.
     */
    private var firstShow = true

    init {
        scope.launchMain {
            //读取缓存的数据
            withIO { readLocalConfig() }
            //获取配置
            val configGifts = Config.getConfig()?.result?.gifts
                ?: try {
                    // The network config call is made only when the cached config gives no gifts.
                    // Any failure yields null, and a null result ends the coroutine through the
                    // return below, so no holder gets a value.
                    iPost.getConfig(C.configSuccessTime).awaitResponse().body()?.result?.gifts
                } catch (e: Throwable) {
                    null
                }
                ?: return@launchMain
            //筛选符合条件的数据
            val showGifts: MutableList<Gift> = configGifts.filter { it.status == 1 }.toMutableList()
            //拉取礼物背包数据
            packageBean = try {
                iPost.getBag(
                    BagBean.lastBagBean?.revision ?: 0
                ).awaitOrThrow<BagBean?>(INetObserver.NoNetObserver.getInstance())
            } catch (e: Throwable) {
                // A failure whose message is NOT_MODIFIED (for the revision sent above) reuses the
                // cached BagBean.lastBagBean; any other failure leaves packageBean null, which
                // later gives an empty package list.
                if (e.message == "NOT_MODIFIED")
                    BagBean.lastBagBean
                else
                    null
            }
            checkCoroutineState(this)

            // 礼物红点
            val show = (packageBean?.unread ?: 0) > 0
            // The red dot state is saved under gift_package and applied to the vRed view in the
            // pager's parent. Afterwards unread is zeroed on the same object that is cached as
            // lastBagBean.
            writeSP(SPFileName.RED, "gift_package" to show)
            (vp.parent as ViewGroup).findViewById<View>(com.zalrorel.winkchat.store2.R.id.vRed).isShow = show
            packageBean?.unread = 0
            BagBean.lastBagBean = packageBean

            //处理礼物数据
            val currentGifts: List<SelectBean<Gift>> = withIO {
                // Only the first filtered gift starts selected, which is the entry showGifts
                // reports when it first opens.
                showGifts.mapIndexed { i, g ->
                    SelectBean(i == 0, g)//第一个默认选择，与展示UI同步
                }
            }

            // Integer division at each step: a 1080 px wide screen gives 1080 / 8 * 2 = 270, which
            // is passed on as the item adapters' mWidth.
            val cellHeight = ScreenUtil.getScreenWidth(vp.context) / STICKER_PER_PAGE * 2
            val verHeight = vp.measuredHeight / 2
            // Runs after packageBean is set above, since initPackage builds its list from
            // packageBean's slots.
            val packageGifts = initPackage(verHeight, cellHeight)
            val bagGifts = initBag(verHeight, cellHeight)
            initGift(verHeight, cellHeight, currentGifts)
            initVp(currentGifts, showGifts, packageGifts, bagGifts)
            this@EmoticonView2.mGifts = currentGifts
            this@EmoticonView2.mPackageGifts = packageGifts
            this@EmoticonView2.mBagGifts = bagGifts
            if (firstShow) {
                showGifts()
            }
        }
    }

    internal fun initVp(
        currentGifts: List<SelectBean<Gift>>,
        showGift: List<Gift>,
        packageGifts: ArrayList<SelectBean<BagBean.Slot>>,
        bagGifts: ArrayList<SelectBean<StaticConfig.Fudai>>
    ) {
        var isFirst = true
        vp.apply {
            this.orientation = ViewPager2.ORIENTATION_HORIZONTAL
            this.offscreenPageLimit = 3
            // On each page change, the dot at the selected position becomes dp2 * 8 wide and
            // selected, and every other dot becomes dp2 * 3. This relies on ll holding one child
            // per page, which is how initNavigationLinearLayout builds it.
            this.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    ll.run {
                        for (i in 0 until childCount) {
                            val child = getChildAt(i)
                            if (position == i) {
                                child.run {
                                    val layoutParams = layoutParams
                                    layoutParams.width = dp2 * 8
                                    isSelected = true
                                    setLayoutParams(layoutParams)
                                }
                            } else {
                                child.run {
                                    val layoutParams = layoutParams
                                    layoutParams.width = dp2 * 3
                                    isSelected = false
                                    setLayoutParams(layoutParams)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Wraps the gift list in a paged adapter whose pages are GiftAdapter instances and publishes
     * it to giftAdapterAwait. Each page adapter also receives the full list, so a tap can clear a
     * selection on another page.
     */
    internal fun initGift(
        mHeight: Int,
        mWidth: Int,
        currentGifts: List<SelectBean<Gift>>
    ) {
        // 设置礼物的Adapter
        giftAdapterAwait.setValue(pagerAdapterOf(currentGifts) { page ->
            GiftAdapter(
                page,
                R.layout.emotion_item_content,
                this@EmoticonView2,
                mWidth,
                currentGifts
            )
        })
    }

    /**
     * Builds bag entries from StaticConfig fudais, dropping nulls and falling back to an empty
     * list. The first entry starts selected, and the same list is published through
     * bagAdapterAwait and returned for mBagGifts.
     */
    internal fun initBag(
        mHeight: Int,
        mWidth: Int
    ): ArrayList<SelectBean<StaticConfig.Fudai>> {
        val packageGript = run {
            val packageGifts = StaticConfig.get?.fudais?.filterNotNull() ?: mutableListOf<StaticConfig.Fudai>()
            val currentGifts = ArrayList<SelectBean<StaticConfig.Fudai>>()
            currentGifts.addAll(packageGifts.mapIndexed { i, g ->
                if (i == 0) {
                    SelectBean(true, g)//第一个默认选择，与展示UI同步
                } else {
                    SelectBean(false, g)
                }
            })
            // 设置礼物的Adapter
            bagAdapterAwait.setValue(pagerAdapterOf(currentGifts) { page ->
                BagAdapter(
                    page,
                    R.layout.emotion_item_content,
                    this@EmoticonView2,
                    mWidth,
                    currentGifts
                )
            })
            return@run currentGifts
        }
        return packageGript
    }

    /**
     * Works like initBag, but on the slots of packageBean; with no bean or no slots the list is
     * empty and the pager has zero pages.
     */
    internal fun initPackage(
        mHeight: Int,
        mWidth: Int,
    ): ArrayList<SelectBean<BagBean.Slot>> {

        val packageGript = run {
            val currentGifts = ArrayList<SelectBean<BagBean.Slot>>()
            currentGifts.addAll(packageBean?.slots?.mapIndexed { i, g ->
                if (i == 0) {
                    SelectBean(true, g)//第一个默认选择，与展示UI同步
                } else {
                    SelectBean(false, g)
                }
            } ?: listOf())
            // 设置礼物的Adapter
            packageAdapterAwait.setValue(pagerAdapterOf(currentGifts) { page ->
                PackageAdapter(
                    page,
                    R.layout.emotion_item_content,
                    null,
                    this@EmoticonView2,
                    mWidth,
                    currentGifts
                )
            })
            return@run currentGifts
        }
        return packageGript
    }

    /**
     * 每页一个网格列表，页内的Adapter按页码记录到adapters中
     */
    private fun <T> pagerAdapterOf(
        items: List<T>,
        createPage: (List<T>) -> RecyclerView.Adapter<*>
    ): RecyclerView.Adapter<RecyclerView.ViewHolder> =
        object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // chunked makes full pages of 8 plus a shorter last page; 19 items become pages of 8,
            // 8 and 3, so getItemCount returns 3.
            private val pages = items.chunked(STICKER_PER_PAGE)

            override fun getItemCount(): Int = pages.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val page = RecyclerView(parent.context)
                page.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // 4 columns, so a full page shows two rows of four.
                page.layoutManager = GridLayoutManager(parent.context, STICKER_PER_PAGE / 2)
                return object : RecyclerView.ViewHolder(page) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // A new page adapter is created on every bind of this position.
                val adapter = createPage(pages[position])
                // Pads adapters until the index position exists, then stores this page's adapter
                // there; binding page 2 into an empty list adds three entries, and the one at
                // index 2 is then set.
                while (adapters.size <= position) {
                    adapters.add(adapter)
                }
                adapters[position] = adapter
                (holder.itemView as RecyclerView).adapter = adapter
            }
        }

    /**
     * 刷新编号
     */
    private fun initNavigationLinearLayout(adapter: RecyclerView.Adapter<*>) {
        // One dot per page, i.e. per item of the paged adapter. The first dot starts wide (dp2 *
        // 8) and selected to match page 0, using the same sizes onPageSelected applies later.
        repeat(adapter.itemCount) {
            val view = View(ll.context)
            // 添加背景
            view.background = ShapeAndSelectUtil.createSelect(
                ll.context, view,
                ShapeAndSelectUtil.createShape(ll.context, "#E2E2E2"), "#FE6284-3;0")
            if (it == 0) {
                // 设置布局参数
                val layoutParams = LinearLayout.LayoutParams(dp2 * 8, dp2 * 3)
                layoutParams.setMargins(dp3_5, 0, dp3_5, 0)
                view.setLayoutParams(layoutParams)
                view.isSelected = true
            } else {
                // 设置布局参数
                val layoutParams = LinearLayout.LayoutParams(dp2 * 3, dp2 * 3)
                layoutParams.setMargins(dp3_5, 0, dp3_5, 0)
                view.setLayoutParams(layoutParams)
            }
            ll.addView(view)
        }

    }

    //发送送礼
    fun showGifts() {
        firstShow = false
        scope.launchMain {
            packageAdapterAwait.clearListener()
            bagAdapterAwait.clearListener()
            // suspendGetValue waits for the adapter that initGift publishes with setValue, so a
            // call made before the config has loaded does not install an empty pager.
            val awaitValue = giftAdapterAwait.suspendGetValue()
            checkCoroutineState(this)
            //初始化第一个选中的礼物
            listener.onStickerSelected(mGifts?.find { it.isSelect }?.t?.apply {
                isPackage = false
            })
            vp.adapter = awaitValue
            // Old dots are removed first, since each picker has its own page count.
            ll.removeAllViews()
            initNavigationLinearLayout(awaitValue)
        }
    }

    //发送福袋
    fun showBags() {
        firstShow = false
        scope.launchMain {
            packageAdapterAwait.clearListener()
            giftAdapterAwait.clearListener()
            val awaitValue = bagAdapterAwait.suspendGetValue()
            checkCoroutineState(this)
            //初始化第一个选中的礼物
            listener.onStickerSelected(mBagGifts?.find { it.isSelect }?.t?.apply {
                isPackage = false
            })
            vp.adapter = awaitValue
            ll.removeAllViews()
            initNavigationLinearLayout(awaitValue)
        }
    }

    //发送背包里礼物
    fun showPackages() {
        firstShow = false
        scope.launchMain {
            giftAdapterAwait.clearListener()
            bagAdapterAwait.clearListener()
            val awaitValue = packageAdapterAwait.suspendGetValue()
            checkCoroutineState(this)
            //初始化第一个选中的礼物
            listener.onStickerSelected(mPackageGifts?.find { it.isSelect }?.t?.gift?.apply {
                isPackage = true
            })
            vp.adapter = awaitValue
            ll.removeAllViews()
            // With no slots the pager has no pages, so no dots are added.
            if (packageBean?.slots.isNullOrEmpty().not())
                initNavigationLinearLayout(awaitValue)
        }
    }


}
