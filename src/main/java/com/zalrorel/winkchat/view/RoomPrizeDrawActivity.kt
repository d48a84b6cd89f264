/*
 * Runs a full-screen prize wheel for the current chat room, with twelve gift tiles, three draw
 * buttons, a history panel and a ticker of recent winners. A draw request sets rotateing and calls
 * iPost.turnWheel. It then either spins a highlight across selectBoard with a ValueAnimator before
 * showing the prizes, or, when the no-animation toggle is on, shows them as soon as the response
 * arrives. Gift names and images come from the gifts SparseArray keyed by gift_id, and tile
 * positions come from the room's wheel; both are read from RoomInfoManager. Winners arrive from an
 * initial request and from wheelWinner room events, fill winnerPool and avatarBitmapPool, and a
 * 3-second timer cycles through them until onFinish cancels the timers, animator, sound pool and
 * queued runnables.
 */
package com.zalrorel.winkchat.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.method.ScrollingMovementMethod
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomPrizeEvent
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.RoomPrizeDrawHistory
import com.zalrorel.winkchat.model.beans.RoomPrizeResultItem
import com.zalrorel.winkchat.model.beans.RoomWheel
import com.zalrorel.winkchat.model.beans.RoomWheelGrid
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.adapter.RoomPrizeResultAdapter
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomMessageManager
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.iwidget.NoItemView
import com.zalrorel.winkchat.view.iwidget.RealCenterImageSpan
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.dialog_room_prize_draw.*
import kotlinx.android.synthetic.main.item_room_prize_history_content.*
import kotlinx.android.synthetic.main.item_room_prize_history_title.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RoomPrizeDrawActivity :
    BaseActivity(),
    RoomEventCallback {
    /**
     * Set in initLight from onCreate and cancelled in onFinish; being lateinit, it must not be
     * read before onCreate has run.
     */
    private lateinit var lightTimer: CountDownTimer
    /**
     * Created once by startShowWinnerPool; its non-null value is what stops a second ticker from
     * being started.
     */
    private var winnerShowTimer: CountDownTimer? = null
    private var rotateAnim: ValueAnimator? = null
    /**
     * Waiting timer that runs while turnWheel is in flight; each response branch and onFinish
     * cancel it and set it back to null.
     */
    internal var requestNetRotateTimer: CountDownTimer? = null
    /**
     * True from the moment a draw is requested until its result is shown or the request fails.
     * While set, new draws, back presses, outside taps and winner-ticker ticks are ignored.
     */
    var rotateing = false

    /** The spinner: the signed-in user. */
    class LinkMicInfo(val uid: String)
    /**
     * Rebuilt from the current user id on each read. It is null when there is no user id, which
     * turns the history and top-up clicks into no-ops.
     */
    private val mLinkMicInfo: LinkMicInfo? get() = UserManager.getInstance().userId?.let { LinkMicInfo(it) }
    /**
     * Falls back to -1 when there is no room info.
     */
    private val mRoomId: Int get() = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: -1
    /**
     * Gift lookup by gift_id, read once from the room's wheel. It falls back to an empty array
     * when the wheel has no gift list, so lookups below return null.
     */
    internal val gifts: SparseArray<Gift> by lazy(LazyThreadSafetyMode.NONE) {
        val array = RoomInfoManager.getInstance().boxWheel.Gifts
        if (array == null) {
            return@lazy SparseArray<Gift>()
        }
        array
    }
    /**
     * Wheel configuration (grids, button prices, rule text) read once; a default RoomWheel is used
     * when the room has none.
     */
    private val wheel: RoomWheel by lazy(LazyThreadSafetyMode.NONE) {
        val array = RoomInfoManager.getInstance().boxWheel
        if (array == null) {
            return@lazy RoomWheel()
        }
        array
    }

    /**
     * Image and name views of the single-prize result card, filled by showResult1.
     */
    private val result1 by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.result_1_img) to
            findViewById<TextView>(R.id.result_1_name)
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun useSetScreenPortrait(): Boolean {
        return false
    }

    /**
     * 选中的目标
     */
    val selectBoard: ArrayList<View> by lazy(LazyThreadSafetyMode.NONE) {
        // Highlight overlays in wheel order. A position in this list is the board index that
        // startRotateToResult takes modulo the list size of 12.
        arrayListOf(
            findViewById(R.id.select0),
            findViewById(R.id.select1),
            findViewById(R.id.select2),
            findViewById(R.id.select3),
            findViewById(R.id.select4),
            findViewById(R.id.select5),
            findViewById(R.id.select6),
            findViewById(R.id.select7),
            findViewById(R.id.select8),
            findViewById(R.id.select9),
            findViewById(R.id.select10),
            findViewById(R.id.select11)
        )
    }

    /**
     * 12个礼品的View
     */
    private val giftItems by lazy(LazyThreadSafetyMode.NONE) {
        // Image and name view pairs for the 12 tiles, filled in order by initGiftItems from the
        // type-1 grids.
        arrayListOf(
            findViewById<ImageView>(R.id.itemImg0) to findViewById<TextView>(R.id.itemName0),
            findViewById<ImageView>(R.id.itemImg1) to findViewById<TextView>(R.id.itemName1),
            findViewById<ImageView>(R.id.itemImg2) to findViewById<TextView>(R.id.itemName2),
            findViewById<ImageView>(R.id.itemImg3) to findViewById<TextView>(R.id.itemName3),
            findViewById<ImageView>(R.id.itemImg4) to findViewById<TextView>(R.id.itemName4),
            findViewById<ImageView>(R.id.itemImg5) to findViewById<TextView>(R.id.itemName5),
            findViewById<ImageView>(R.id.itemImg6) to findViewById<TextView>(R.id.itemName6),
            findViewById<ImageView>(R.id.itemImg7) to findViewById<TextView>(R.id.itemName7),
            findViewById<ImageView>(R.id.itemImg8) to findViewById<TextView>(R.id.itemName8),
            findViewById<ImageView>(R.id.itemImg9) to findViewById<TextView>(R.id.itemName9),
            findViewById<ImageView>(R.id.itemImg10) to findViewById<TextView>(R.id.itemName10),
            findViewById<ImageView>(R.id.itemImg11) to findViewById<TextView>(R.id.itemName11)
        )
    }

    /**
     * Created on first access with one stream. API levels below 21 use the legacy constructor;
     * newer ones use the builder with music audio attributes. Loading is asynchronous, so the tick
     * sound can only play after the listener records its sample id.
     */
    private val soundPool by lazy(LazyThreadSafetyMode.NONE) {
        if (Build.VERSION.SDK_INT < 21) {
            SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        } else {
            SoundPool.Builder().setMaxStreams(1)
                .setAudioAttributes(
                    AudioAttributes
                        .Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()
                )
                .build()
        }.also {
            it.setOnLoadCompleteListener { soundPoolStatus: SoundPool, sampleId: Int, status: Int ->
                if (status == 0) {
                    // Status 0 means the sample loaded; on any other status soundId keeps its
                    // unloaded value and playSound stays silent.
                    soundId = sampleId
                }
            }
            it.load(this, R.raw.se, 1)
        }
    }
    /**
     * Integer.MIN_VALUE means no sample is loaded; playSound and releaseSoundPool both test for
     * it.
     */
    private var soundId = Integer.MIN_VALUE

    /**
     * Button (1, 2 or 3) whose result the no-animation path showed last, 0 before any such draw.
     * It is used to hide that earlier result when a different button is pressed.
     */
    private var lastNotAnimatorResult = 0

    /**
     * Endless spin of the glow behind the single-prize card at one linear turn per 30 seconds,
     * restarting until it is cancelled.
     */
    private val result1BgAnim by lazy(LazyThreadSafetyMode.NONE) {
        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.result_1_bg), "rotation", 0f, 359f).also {
            it.duration = 30000
            it.interpolator = LinearInterpolator()
            it.repeatMode = ValueAnimator.RESTART
            it.repeatCount = ValueAnimator.INFINITE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_room_prize_draw
    }

    /**
     * Shows the history panel and binds list to it. A null panel background serves as a first-run
     * marker, so the background and the empty-list view are set only once, and an existing adapter
     * is reused.
     */
    internal fun initRvList() {
        clList.isShow = true
        if (clList.background == null) {
            clList.setBackgroundResource(R.mipmap.img_background)
            //空提示
            rvList.setNoItemView(
                NoItemView(this).also {
                    val tvStr = getString(R.string.Live_NoPrizeHistory)
                    it.iv.setImageResource(R.mipmap.img_empty_gift)
                    it.tv.text = tvStr
                    // -2 is WRAP_CONTENT for both width and height.
                    it.tv.layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                        val dimen = toDimenInt(R.dimen.dp50)
                        leftMargin = dimen
                        rightMargin = dimen
                        topMargin = 0
                    }
                    it.tv.setTextColor("#ffffff".toColor())
                    it.tv.textSize = 11f
                }
            )
        }
        // Two row kinds: view type 0 is a date title row, and 1 is a prize row whose corner shape
        // depends on the gravity flags set by handlerHistoryData.
        val adapter = rvList.adapter ?: object : LtAdapter<BaseLtViewHolder>() {

            override fun getLtItemCount() = list.size
            override fun onLtBindViewHolder(holder: BaseLtViewHolder, position: Int) {
                val data = list[position]
                if (getLtItemViewType(position) == 0) {
                    holder.viewFind.tvItemTitle.text = data.title
                } else {
                    // Gravity values are bit flags. CENTER (0x11) marks a middle row, and
                    // TOP|BOTTOM (0x70) a group of one row. BOTTOM or CENTER|BOTTOM (0x51) marks a
                    // group's last row, and TOP alone its first row. Each branch also shows the
                    // top or bottom spacer to match.
                    holder.itemView.background = ShapeAndSelectUtil.createShape(
                        this@RoomPrizeDrawActivity,
                        if (data.gravity == Gravity.CENTER) { //中间
                            holder.viewFind.vItemTop.isShow = false
                            holder.viewFind.vItemBottom.isShow = false
                            "#8427F8-0"
                        } else if ((data.gravity and Gravity.TOP) == Gravity.TOP && (data.gravity and Gravity.BOTTOM) == Gravity.BOTTOM) { //全部圆角
                            holder.viewFind.vItemTop.isShow = true
                            holder.viewFind.vItemBottom.isShow = true
                            "#8427F8-4"
                        } else if ((data.gravity and Gravity.BOTTOM) == Gravity.BOTTOM) { // 底部圆角
                            holder.viewFind.vItemTop.isShow = false
                            holder.viewFind.vItemBottom.isShow = true
                            "#8427F8-0,0,4,4"
                        } else { //顶部圆角
                            holder.viewFind.vItemTop.isShow = true
                            holder.viewFind.vItemBottom.isShow = false
                            "#8427F8-4,4,0,0"
                        }
                    )
                    // Image and name are set only when gift_id is found in gifts.
                    gifts[data.gift_id]?.let {
                        holder.viewFind.ivItemImg.loadUrlNew(it.video?.cover?.small_url)
                        holder.viewFind.tvItemName.text = it.name
                    }
                    holder.viewFind.tvItemCoin.text = data.coin.toString()
                    // Shown as X followed by the amount, e.g. X3.
                    holder.viewFind.tvItemNumber.text = "X${data.amount}"
                }
            }

            override fun onLtCreateViewHolder(parent: ViewGroup, viewType: Int): BaseLtViewHolder {
                return BaseLtViewHolder(parent.inflate(if (viewType == 0) R.layout.item_room_prize_history_title else R.layout.item_room_prize_history_content))
            }

            override fun getLtItemViewType(position: Int): Int {
                return if (list[position].isTitle) 0 else 1
            }
        }
        if (rvList.adapterIsNull()) {
            rvList.setAdapter(adapter)
        }
        rvList.adapter?.notifyDataSetChanged()
        // Local to this call, so each initRvList call registers a new listener that starts from 0.
        // It holds the bid last requested, so a page is not fetched twice for the same last bid.
        var currShowBid = 0L
        rvList.setOnUpAndDownListener { upOrDown, nextOrLast ->
            if (upOrDown == LTRecyclerView.SCROLL_TO_NEXT) {
                val last = list.lastOrNull()
                // Pages are keyed by the last loaded row's bid. The next page is fetched only when
                // scrolling to the end, the bid is positive, it differs from the bid already
                // requested, and the last requested bid is not 1.
                if (last != null &&
                    last.bid > 0 && nextOrLast &&
                    currShowBid != last.bid.toLong() &&
                    currShowBid != 1L
                ) {
                    currShowBid = last.bid.toLong()
                    // New rows are appended to list rather than replacing it, so the date grouping
                    // continues from the current last row.
                    boxWheelHistory(currShowBid.toInt(), userId = mLinkMicInfo?.uid, onSuccess = { arrayList ->
                        handlerHistoryData(arrayList.orEmpty())
                        rvList.adapter?.notifyDataSetChanged()
                    })
                }
            }
        }
        rvList.setTopRefresh(true)
    }

    /**
     * 抽奖历史列表，含日期标题
     */
    private val list = ArrayList<RoomPrizeDrawHistory>()

    /**
     * Appends history rows to list and inserts a date title row whenever the bid differs from the
     * previous row. A group's first row gets TOP and later rows get CENTER, and the previous
     * group's last row has BOTTOM or-ed in when a new group starts. Example: bids 7, 7, 9 give
     * title, row(TOP), row(CENTER|BOTTOM), title, row(TOP).
     */
    private fun handlerHistoryData(checkAndGet: List<RoomPrizeDrawHistory?>) {
        // Starting from the list's current last row lets a page loaded by scrolling continue the
        // grouping of the page before it.
        var tmpData: RoomPrizeDrawHistory? = list.lastOrNull()
        var lastBid = tmpData?.bid ?: -1
        var currShowDate = ""
        var index = 0
        checkAndGet.forEach {
            // A null entry also starts a new title, dated from created_at 0, and resets lastBid to
            // -1.
            if (it == null || lastBid != it.bid) {
                tmpData?.let {
                    it.gravity = it.gravity or Gravity.BOTTOM
                }
                // created_at is in seconds and is multiplied by 1000 for the millisecond date
                // formatter.
                currShowDate = DateUtils.date2yyyyMMddHHmmss((it?.created_at ?: 0) * 1000L)
                list.add(RoomPrizeDrawHistory().also {
                    it.title = currShowDate
                    it.isTitle = true
                })
                lastBid = it?.bid ?: -1
                index = 0
            }
            it?.let {
                it.gravity = if (index == 0) Gravity.TOP else Gravity.CENTER
                it.title = currShowDate
                list.add(it)
                tmpData = it
                index++
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this)
        super.onCreate(savedInstanceState)
        initLight()
        // Tapping outside does nothing during a spin, closes the history panel if it is open, and
        // otherwise closes the screen.
        rootView!!.setOnClickListener {
            if (rotateing) return@setOnClickListener
            if (clList.isShow) {
                clList.isShow = false
            } else {
                finish()
            }
        }

        initView()
        // Refreshes the coin balance whenever a CoinBean is posted on the bus, for example after a
        // top-up; the value is read from UserManager, not from the event.
        add(RxBus2.getInstance().toObservable(CoinBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            coinValue.text = UserManager.getInstance().userInfo?.coin ?: "0"
        })
        // Registers for room events so wheelWinner messages reach onEvent; onFinish unregisters
        // it.
        RoomInfoManager.getInstance()?.roomMessageManager?.registerRoomEventCallback(this)
        // Seeds the winner ticker with recent winners. Each avatar is loaded on an IO thread with
        // a blocking Glide get and circle-cropped to 22dp, then stored by URL and paired with the
        // user's name in winnerPool. Load errors are dropped silently.
        iPost.wheelWinners.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                handle {
                    onSuccess { winners ->
                        winners.data?.let { data ->
                            data.users.forEach {
                                val dip22 = dp(22)
                                add(
                                    Observable.just(it)
                                        .observeOn(Schedulers.io())
                                        .map { user ->
                                            val asBitmap = Glide.with(this@RoomPrizeDrawActivity)
                                                .asBitmap()
                                                .load(user.photo.small_url)
                                                .circleCrop()
                                                .submit(dip22.toInt(), dip22.toInt())
                                                .get()
                                            user.photo.small_url to asBitmap
                                        }
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ url ->
                                            avatarBitmapPool[url.first] = url.second
                                            // The ticker is started only after an entry is added,
                                            // so winnerPool already holds an entry when it ticks.
                                            winnerPool.add(url.first to it.name)
                                            startShowWinnerPool()
                                        }, {
                                        })
                                )
                            }
                        }
                    }
                }
            )
        // Another screen can close this one by posting CloseRoomPrizeEvent.
        add(RxBus2.getInstance().toObservable(CloseRoomPrizeEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            finish()
        })
    }

    private fun initView() {
        // The rule tip is HTML, parsed once and shared by both result-card links.
        val rule = Html.fromHtml(getString(R.string.Live_CheckRewardTip))
        result_1_go.text = rule
        result_go.text = rule
        // Each history entry point reloads from the first page: list is cleared, rebuilt from the
        // response and shown by initRvList.
        result_1_go.click {
            mLinkMicInfo?.let {
                boxWheelHistory(userId = it.uid) { arrayList ->
                    list.clear()
                    handlerHistoryData(arrayList.orEmpty())
                    initRvList()
                }
            }
        }
        result_go.click {
            mLinkMicInfo?.let {
                boxWheelHistory(userId = it.uid) { arrayList ->
                    list.clear()
                    handlerHistoryData(arrayList.orEmpty())
                    initRvList()
                }
            }
        }
        coinValue.text = UserManager.getInstance().userInfo?.coin ?: "0"
        coin_add.click {
            mLinkMicInfo?.let {
                // Opens coin top-up for this room and user; coinValue updates later through the
                // CoinBean subscription.
                RoomMessageManager.coinTopUp(this, mRoomId.toInt(), it.uid)
            }
        }
        // The centre artwork depends on whether the app language is Chinese.
        start.background = getDrawable(if (LanguageManager.isChinese()) R.mipmap.prize_draw_center else R.mipmap.prize_draw_center_en)
        // An empty listener makes bg clickable, so taps on it are consumed there.
        bg.setOnClickListener {
        }
        showRule.click {
            mLinkMicInfo?.let {
                boxWheelHistory(userId = it.uid) { arrayList ->
                    list.clear()
                    handlerHistoryData(arrayList.orEmpty())
                    initRvList()
                }
            }
        }
        // The three draw buttons send button values 1, 2 and 3 to turnWheel.
        bt_bg1.click {
            requestResult(1)
        }
        bt_bg2.click {
            requestResult(2)
        }
        bt_bg3.click {
            requestResult(3)
        }

        // Returns to the wheel view: stops the glow, hides both result layouts, restores the rule
        // text and empties the multi-result grid. requestResult calls this through performClick
        // before each animated draw.
        cancel.click {
            result1BgAnim.cancel()
            findViewById<Group>(R.id.resultViews).visibility = View.GONE
            findViewById<Group>(R.id.result_1).visibility = View.GONE
            findViewById<Group>(R.id.prizeing).visibility = View.VISIBLE
            findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
            roomPrizeAdapter.replaceData(ArrayList())
        }

        ivList.setOnClickListener(tvList.click {
            mLinkMicInfo?.let {
                boxWheelHistory(userId = it.uid) { arrayList ->
                    list.clear()
                    handlerHistoryData(arrayList.orEmpty())
                    initRvList()
                }
            }
        })
        ivClose.setOnClickListener {
            clList.isShow = false
        }
        // One listener serves both the icon and its label. It toggles the no-animation flag and
        // persists it under RoomPrizeNotAnimator, and the saved value is restored here at
        // start-up.
        View.OnClickListener {
            ivAnimator.isSelected = !ivAnimator.isSelected
            // 保存value 值
            CacheManager.putBoolean("RoomPrizeNotAnimator", ivAnimator.isSelected)
        }.let {
            ivAnimator.isSelected = CacheManager.getBoolean("RoomPrizeNotAnimator", false)
            ivAnimator.setOnClickListener(it)
            tvAnimator.setOnClickListener(it)
        }
        // Button price labels are the first button_coins entry times 1, 10 and 100; for example, a
        // price of 20 shows 20, 200 and 2000.
        findViewById<TextView>(R.id.bt1_bottom).text = wheel.button_coins[0].toInt().toString()
        findViewById<TextView>(R.id.bt2_bottom).text = "${wheel.button_coins[0].toInt() * 10}"
        findViewById<TextView>(R.id.bt3_bottom).text = "${wheel.button_coins[0].toInt() * 100}"
        findViewById<TextView>(R.id.rule).text = wheel.rule
        // Scrolling movement lets a long rule text scroll inside its TextView.
        findViewById<TextView>(R.id.rule).movementMethod = ScrollingMovementMethod.getInstance()
        initGiftItems()

        // Each TextSwitcher child is a single-line, centred, white 11dp label, 222dp by 35dp, used
        // by the winner ticker.
        findViewById<TextSwitcher>(R.id.prizeOtherNickSwitcher).setFactory {
            TextView(this@RoomPrizeDrawActivity).also {
                it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                it.setTextColor(Color.WHITE)
                it.gravity = Gravity.CENTER
                val padding = dp(222)
                it.layoutParams = FrameLayout.LayoutParams(padding.toInt(), dp(35).toInt())
                it.maxLines = 1
            }
        }
        findViewById<TextSwitcher>(R.id.prizeOtherNickSwitcher)
            .setInAnimation(this, R.anim.prize_nick_in)
        findViewById<TextSwitcher>(R.id.prizeOtherNickSwitcher)
            .setOutAnimation(this, R.anim.prize_nick_out)
    }

    /**
     * Flashes the light image once per second for as long as the screen lives; Long.MAX_VALUE
     * keeps the countdown from ending. A tick finishes the screen once RoomInfoManager has no
     * instance.
     */
    private fun initLight() {
        var currShow = 0L
        lightTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (RoomInfoManager.getInstance() == null) {
                    finish()
                    return
                }
                // currShow counts ticks; even ticks show light 1 and odd ticks show light 2.
                findViewById<ImageView>(R.id.light).setImageResource(if (++currShow % 2 == 0L) R.mipmap.prize_light_1 else R.mipmap.prize_light_2)
            }

            override fun onFinish() {
            }
        }
        lightTimer.start()
    }

    /**
     * Winner entries as (avatar URL, text) pairs. The text is a plain name from the initial
     * request or a formatted prize message from room events.
     */
    internal val winnerPool = ArrayList<Pair<String, String>>()
    /**
     * Circle-cropped avatars keyed by URL, read by the ticker when it shows an entry.
     */
    internal val avatarBitmapPool = HashMap<String, Bitmap>()

    /**
     * Starts, at most once, a 3-second ticker that cycles through winnerPool and shows each entry
     * in the TextSwitcher with its avatar in front of the text. Ticks are skipped while a draw is
     * spinning.
     */
    internal fun startShowWinnerPool() {
        if (winnerShowTimer != null) return
        var currShowIndex = 0
        val padding = ScreenUtil.dip2px(this, 8f)
        winnerShowTimer = object : CountDownTimer(Long.MAX_VALUE, 3000) {
            override fun onTick(millisUntilFinished: Long) {
                if (rotateing) return
                // Past 50 entries, both pools are rebuilt from the tail of winnerPool; with 55
                // entries the loop copies indices 5 through 53.
                if (winnerPool.size > 50) {
                    val avatarBitmapPoolNew = HashMap<String, Bitmap>()
                    val winterPoolNew = ArrayList<Pair<String, String>>()
                    for (i in winnerPool.size - 50 until winnerPool.size - 1) {
                        winterPoolNew.add(winnerPool[i])
                        // The !! holds because each URL added to winnerPool has its bitmap stored
                        // in the same subscriber just before.
                        avatarBitmapPoolNew[winnerPool[i].first] = avatarBitmapPool[winnerPool[i].first]!!
                    }
                    winnerPool.clear()
                    winnerPool.addAll(winterPoolNew)
                    avatarBitmapPool.clear()
                    avatarBitmapPool.putAll(avatarBitmapPoolNew)
                }
                // currShowIndex keeps growing; taking it modulo the current size wraps it,
                // including after a trim shrinks the pool.
                val nick = winnerPool[currShowIndex++ % winnerPool.size]
                if (avatarBitmapPool.containsKey(nick.first)) {
                    val bitmap = avatarBitmapPool[nick.first]!!
                    // A recycled bitmap makes this tick return without changing the text.
                    if (bitmap.isRecycled) return
                    val drawable = BitmapDrawable(resources, bitmap)
                    drawable.setBounds(0, 0, bitmap.width, bitmap.height)
                    // The leading space is the character that RealCenterImageSpan replaces with
                    // the avatar, spanning offsets 0 to 1.
                    findViewById<TextSwitcher>(R.id.prizeOtherNickSwitcher).setText(SpannableString(" ${nick.second}").also {
                        it.setSpan(RealCenterImageSpan(drawable, padding), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    })
                }
            }

            override fun onFinish() {
            }
        }
        winnerShowTimer!!.start()
    }

    /**
     * 初始化首次进入的12个Item
     */
    private fun initGiftItems() {
        // Only type-1 grids become tiles. Unless nullSize of that list is 12, the screen closes,
        // because there are exactly 12 tile views.
        val grid = wheel.grids.filter { it.type == 1 }
        if (grid.nullSize() != 12) {
            finish()
            return
        }
        var index = 0
        giftItems.forEach { gift ->
            val girdIndex = grid[index]
            // Tiles are filled in grid order; the first grid whose gift_id is missing from gifts
            // returns from initGiftItems and leaves later tiles unfilled.
            gifts[girdIndex.gift_id]?.let {
                Glide.with(this)
                    .load(it.video.cover.small_url)
                    .centerInside()
                    .into(gift.first)
                gift.second.text = it.name
            } ?: return
            index++
        }
    }

    /**
     * Draw path used when the no-animation toggle is on, with no spin and no waiting timer.
     * turnWheel runs on Dispatchers.IO inside main {}. Button 1 shows the last returned grid on
     * the single card, and other buttons show the multi-result grid. A failed request becomes null
     * through runCatching, so only rotateing and the rule text are reset.
     */
    private fun requestResultWithNotAnimator(button: Int) {
        // Repeats of the same button leave the old result visible; showResult1 and showMultiResult
        // then replace its contents.
        if (lastNotAnimatorResult != button) {
            when (lastNotAnimatorResult) {
                1 -> {
                    findViewById<Group>(R.id.result_1).isShow = false
                    result1BgAnim.cancel()
                }
                2, 3 -> {
                    findViewById<Group>(R.id.resultViews).visibility = View.GONE
                }
            }
        }
        lastNotAnimatorResult = button
        // A missing room closes the screen before any request is sent.
        val roomid = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: -1
        if (roomid == -1) {
            finish()
            return
        }
        main {
            val netBean = kotlin.runCatching {
                withContext(Dispatchers.IO) {
                    iPost.turnWheel(roomid, button).blockingFirst()
                }
            }.getOrNull()
            rotateing = false
            findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
            netBean?.data?.let { data ->
                if (button == 1) {
                    data.lastOrNull()?.let { showResult1(it) }
                } else {
                    showResult10(data)
                }
            }
        }
    }

    /**
     * Starts a draw for button 1, 2 or 3. In animated mode it resets the result views and starts a
     * 2-second waiting timer. On success it hands the grids to startRotateToResult, whose
     * animation end shows them; an empty or failed response just clears rotateing and restores the
     * rule text.
     */
    fun requestResult(button: Int) {
        justFirebaseEvent("Room_click_luckdraw ")
        if (rotateing) return
        rotateing = true
        findViewById<TextView>(R.id.rule).visibility = View.GONE
        if (findViewById<View>(R.id.ivAnimator).isSelected) {
            requestResultWithNotAnimator(button)
            return
        }
        // Reading soundPool creates it and starts loading the tick sound before the spin needs it.
        soundPool
        cancel.performClick()
        findViewById<Group>(R.id.resultTitle).visibility = View.GONE
        findViewById<Group>(R.id.result_1).visibility = View.GONE
        result1BgAnim.cancel()
        findViewById<Group>(R.id.resultViews).visibility = View.GONE
        var currCount = 0
        requestNetRotateTimer = object : CountDownTimer(Long.MAX_VALUE, 2000) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks pass an empty result list, and startRotateToResult returns at once for an
                // empty list, so only currCount advances; that count sets the final spin's start
                // index.
                startRotateToResult(currCount++ % selectBoard.size, 20, 1000, arrayListOf())
            }

            override fun onFinish() {
            }
        }
        requestNetRotateTimer!!.start()
        val roomid = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: -1
        if (roomid == -1) {
            finish()
            return
        }
        iPost.turnWheel(roomid, button)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                handle {
                    onSuccess { netBean ->
                        requestNetRotateTimer?.let {
                            it.cancel()
                            requestNetRotateTimer = null
                        }
                        // The final spin starts one past the tick count and runs 4 full laps, with
                        // 4ms less duration for every two ticks. Example: after 3 ticks currCount
                        // becomes 4, so the start index is 4 and the duration is 5000 - 2*4 = 4992
                        // ms.
                        netBean.data?.takeIf { it.isNotEmpty() }?.let { data ->
                            currCount++
                            startRotateToResult(currCount % selectBoard.size, 4, 5000L - currCount / 2 * 4, data)
                        } ?: run {
                            rotateing = false
                            findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
                        }
                    }
                    onFailure { msg ->
                        requestNetRotateTimer?.let {
                            it.cancel()
                            requestNetRotateTimer = null
                        }
                        rotateing = false
                        findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
                        showToast(msg)
                    }
                }
            )
    }

    /**
     * The pending multi-result reveal step, kept so onFinish can remove it from HandlerPool.
     */
    internal var loopRunnable: Runnable? = null

    /**
     * @param currShowIndex 目前显示到的selectBoard的Index
     * @param count select旋转次数
     * @param animTime 动画时间
     * @param result 结果 - grids
     */
    internal fun startRotateToResult(currShowIndex: Int, count: Int, animTime: Long, result: ArrayList<RoomWheelGrid>) {
        // Spins the highlight from currShowIndex + 1 through count full laps to the board of the
        // last result grid, which is the last index in wheel.grids with the same gift_id. Example:
        // with 12 boards, start 3, 4 laps and target 7, the values run from 4 to 55, and 55 % 12 =
        // 7.
        val theLastIndex = result.lastOrNull() ?: return
        val index = wheel.grids.indexOfLast {
            it.gift_id == theLastIndex.gift_id
        }
        var index1 = currShowIndex
        rotateAnim = ValueAnimator.ofInt(currShowIndex + 1, count * selectBoard.size + index).apply {
            duration = animTime
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val currShow = it.animatedValue as Int
                val index0 = currShow % selectBoard.size
                // The animator repeats values across frames, so only a change of board moves the
                // highlight and plays the tick sound.
                if (index1 == index0) return@addUpdateListener
                selectBoard[index1].visibility = View.INVISIBLE
                selectBoard[index0].visibility = View.VISIBLE
                index1 = index0
                playSound()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                // The spin lock is released before results are shown. The layout follows the
                // count: 1 grid shows the single card, 5 the five-item view, and any other count
                // the ten-item view.
                override fun onAnimationEnd(animation: Animator) {
                    rotateing = false
                    findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
                    if (result.size == 1) {
                        showResult1(result.last())
                    } else if (result.size == 5) {
                        showResult5(result)
                    } else {
                        showResult10(result)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        rotateAnim!!.start()
    }

    /**
     * 显示一种结果的展示
     */
    internal fun showResult1(gift: RoomWheelGrid) {
        // Shows one prize on the large card. If the glow is already spinning, the card group is
        // hidden and shown again 20ms later with the new prize rather than restarting the glow;
        // otherwise the glow starts 20ms after the card appears.
        findViewById<Group>(R.id.prizeing).visibility = View.GONE
        findViewById<Group>(R.id.resultTitle).visibility = View.VISIBLE
        gifts[gift.gift_id]?.let {
            if (!result1BgAnim.isRunning) {
                findViewById<Group>(R.id.result_1).visibility = View.VISIBLE
                result1.first.loadUrlNew(it.video.cover.big_url)
                result1.second.text = it.name
                post(20) {
                    result1BgAnim.start()
                }
            } else {
                findViewById<Group>(R.id.result_1).visibility = View.GONE
                post(20) {
                    findViewById<Group>(R.id.result_1).visibility = View.VISIBLE
                    result1.first.loadUrlNew(it.video.cover.big_url)
                    result1.second.text = it.name
                }
            }
        }
    }

    /**
     * 显示5种结果的展示
     */
    internal fun showResult5(result: ArrayList<RoomWheelGrid>) {
        // showResult5 and showResult10 make the same visibility changes and both reveal items
        // through showMultiResult.
        findViewById<Group>(R.id.prizeing).visibility = View.GONE
        findViewById<Group>(R.id.resultTitle).visibility = View.VISIBLE
        findViewById<Group>(R.id.resultViews).visibility = View.VISIBLE
        showMultiResult(result)
    }

    /**
     * 显示10种结果的展示
     */
    internal fun showResult10(result: ArrayList<RoomWheelGrid>) {
        // Used for buttons 2 and 3 in the no-animation path, and after a spin for any result count
        // other than 1 or 5.
        findViewById<Group>(R.id.prizeing).visibility = View.GONE
        findViewById<Group>(R.id.resultTitle).visibility = View.VISIBLE
        findViewById<Group>(R.id.resultViews).visibility = View.VISIBLE
        showMultiResult(result)
    }

    /**
     * Reveals prizes one at a time: the first item is added at once and the rest every 70ms, each
     * with a tick sound. Each item pairs the gift found for gift_id with the grid's n. Example:
     * with 10 grids, the last appears about 630ms after the first.
     */
    private fun showMultiResult(result: ArrayList<RoomWheelGrid>) {
        val resultItems = ArrayList<RoomPrizeResultItem>(result.size)
        result.forEach {
            resultItems.add(RoomPrizeResultItem(gifts[it.gift_id], it.n))
        }
        // Clearing first drops the items of a previous draw.
        roomPrizeAdapter.replaceData(ArrayList())
        roomPrizeAdapter.addData(resultItems[0])
        resultItems.removeAt(0)
        var loopRun: Runnable? = null
        // 每70ms追加一个结果，直到全部显示
        loopRun = Runnable {
            if (resultItems.isNotEmpty()) {
                roomPrizeAdapter.addData(resultItems[0])
                resultItems.removeAt(0)
                playSound()
                // The runnable reposts itself until the queue is empty, then removes and clears
                // the stored reference.
                HandlerPool.postDelayed(70, loopRun!!, "default")
            } else {
                loopRunnable?.let {
                    HandlerPool.removeAt(it)
                    loopRunnable = null
                }
            }
        }
        HandlerPool.postDelayed(70, loopRun, "default")
        loopRunnable = loopRun
    }

    /**
     * 播放音效
     */
    private fun playSound() {
        // Reading soundPool creates the pool if needed; until its sample has loaded, soundId is
        // still Integer.MIN_VALUE and nothing plays.
        val pool = soundPool
        if (soundId == Integer.MIN_VALUE) return
        pool.play(soundId, 1f, 1f, 1, 0, 1f)
    }

    /**
     * Frees the pool only after a sample has loaded, and resets soundId first so playSound no
     * longer uses the id being unloaded.
     */
    private fun releaseSoundPool() {
        val pool = soundPool
        val loadedId = soundId
        if (loadedId != Integer.MIN_VALUE) {
            soundId = Integer.MIN_VALUE
            pool.autoPause()
            pool.unload(loadedId)
            pool.release()
        }
    }

    /**
     * First access also sets up the results RecyclerView with 5 columns and a 32dp bottom gap per
     * item.
     */
    private val roomPrizeAdapter: RoomPrizeResultAdapter by lazy(LazyThreadSafetyMode.NONE) {
        RoomPrizeResultAdapter(ArrayList()).also {
            results.layoutManager = GridLayoutManager(this@RoomPrizeDrawActivity, 5)
            results.addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        outRect.bottom = dp(32).toInt()
                    }
                }
            )
            results.adapter = it
        }
    }

    /**
     * Tears down everything this screen started. Listeners are removed from rotateAnim before
     * cancel, because ValueAnimator.cancel also calls onAnimationEnd, which would otherwise show
     * results.
     */
    override fun onFinish() {
        super.onFinish()
        RoomInfoManager.getInstance()?.roomMessageManager?.unregisterRoomEventCallback(this)
        lightTimer.cancel()
        rotateAnim?.let {
            it.removeAllListeners()
            it.cancel()
        }
        winnerShowTimer?.cancel()
        requestNetRotateTimer?.let {
            it.cancel()
            requestNetRotateTimer = null
        }
        releaseSoundPool()

        // Stops a multi-result reveal that is still in progress.
        HandlerPool.removeAt(loopRunnable)
    }

    /**
     * Same order as an outside tap: nothing happens during a spin, an open history panel is
     * closed, and otherwise the screen closes.
     */
    override fun onBackPressed() {
        if (rotateing) return
        if (clList.isShow) {
            clList.isShow = false
            return
        }
        super.onBackPressed()
    }

    /**
     * Only wheelWinner is handled; other or unknown codes and events without custom data are
     * ignored. For a winner, it reads user and grid from the JSON on an IO thread and loads the
     * 22dp circle avatar. It formats Live_PrizeResult with the winner name and gift name and adds
     * the pair to the ticker pools, dropping any error in that chain.
     */
    override fun onEvent(eventCode: Int, attachment: MsgAttachment?, customMsgData: android.util.Pair<JSONObject, UserInfo>?) {
        if (customMsgData == null) return
        when (AppRoomEvent.typeOfValue(eventCode) ?: return) {
            AppRoomEvent.wheelWinner -> {
                add(
                    Observable.just(customMsgData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map {
                            val dip22 = ScreenUtil.dip2px(this@RoomPrizeDrawActivity, 22f)
                            val winner = customMsgData.first.getObject("user", UserInfo::class.java)
                            val grids = customMsgData.first.getObject("grid", RoomWheelGrid::class.java)
                            val asBitmap = Glide.with(this@RoomPrizeDrawActivity)
                                .asBitmap()
                                .load(winner.photo.small_url)
                                .circleCrop()
                                .submit(dip22, dip22)
                                .get()
                            (winner.photo.small_url to asBitmap) to getString(R.string.Live_PrizeResult, winner.name, gifts[grids.gift_id]!!.name)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ msg ->
                            avatarBitmapPool[msg.first.first] = msg.first.second
                            winnerPool.add(msg.first.first to msg.second)
                            startShowWinnerPool()
                        }, {
                        })
                )
            }
            else -> {
            }
        }
    }
}
