/*
 * Shows one feed's photos or video full screen. Photos are paged, and a video is played in a
 * fragment. A downward drag on the pager shrinks the page and closes it, and a custom touch
 * listener separates that drag from sideways paging. The screen also shows the feed's text,
 * author, like and comment counts, and follow, report, share and unlock actions. Unlock and login
 * results update the shared `bean` and rebuild the pager. Shared element transition names are set
 * on page changes and on back so the return animation lands on the matching thumbnail.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.listener.RepostCallbackListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.beans.UserInfoBean
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedTextStatusType
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.report.ReportActivity
import com.zalrorel.winkchat.view.toast.IToast
import com.zalrorel.winkchat.view.user.VIPDialog
import com.zalrorel.winkchat.view.video.VideoPlayFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.activity_active_photos.*

import kotlin.math.abs

/**
 * Listens for network responses (the user-info reload after a VIP purchase) and for login changes
 * (which trigger `refreshFeed`). It registers with `UserManager` in `onCreate` and unregisters in
 * `onDestroy`.
 */
class ActivePhotosActivity : BaseActivity(), PostRequest.onCallbackListener, UserManager.LoginStateListener {
    /**
     * Zero-based index of the page being shown. `onPageSelected` keeps it current, and
     * `onResponse` uses it to restore the page after the adapter is replaced.
     */
    var index:Int = 0
    lateinit var bean: Feed
    /**
     * Raw screen coordinates of the last ACTION_DOWN. Every later move and up event is measured
     * against them.
     */
    var vpX: Float = 0f
    var vpY: Float = 0f
    /**
     * Height-to-width ratio of the transition image, read from the intent. For example, 0.75 on a
     * 1080 px wide view gives an 810 px tall image.
     */
    var aspectRatio: Float = 0f
    var dialog: Dialog? = null
    private var confirmDialog: Dialog? = null
    /**
     * Gesture mode for the current touch sequence. null means not decided yet, true means
     * drag-to-dismiss, and false means a normal pager swipe. ACTION_DOWN resets it to null.
     */
    var finishAnimatored:Boolean?=null
    /**
     * `isNear` and `isAtten` come from the intent, default to false, and are only passed on in
     * `FeedStateBusBean` events.
     */
    var isNear = false
    var isAtten = false
    /**
     * Media waiting on a VIP purchase. `onResponse` reads its type to choose the dialog wording.
     */
    var media: Media? = null

    internal var repostListener: RepostCallbackListener? = null

    var textStatusType : FeedTextStatusType = FeedTextStatusType.undef
    val MAX_LINE_COUNT = 3

    /**
     * `dp8` is the tap tolerance for touches, and it is also the size and right margin of each
     * page dot.
     */
    val dp8 = toDimen(R.dimen.dp8)

    /**
     * Minimum downward distance for a drag to close the screen on release; a shorter drag springs
     * back.
     */
    val dp50 = toDimen(R.dimen.dp50)

    val dp20 = toDimen(R.dimen.dp20)

    override fun getLayoutId(): Int {
        return R.layout.activity_active_photos
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    companion object{
        /**
         * Static state shared with the screen that opened this one. `viewGroup` holds the
         * thumbnails whose transition names are switched on page change, and `onDestroy` clears
         * it. `position` is the feed's list position sent in bus events, where -1 blocks the
         * delete broadcast.
         */
        var viewGroup:ViewGroup?=null
        var position:Int=-1
        /**
         * Puts the feed, the starting media index and the aspect ratio into the intent. It does
         * not set `isNear` or `isAtten`, so those read as false.
         */
        fun jump(context: Context, feed:Feed, aspectRatio: Float, index: Int = 0){
            val intent = Intent(context,ActivePhotosActivity::class.java)
            intent.putExtra("bean",feed).putExtra("index",index).putExtra("aspectRatio",aspectRatio)
            context.startActivity(intent)
        }

        var outBean: Feed ?=null
    }

    /**
     * Sets up the whole screen in one pass. It reads the extras, fills the header and text,
     * chooses the video or photo branch, builds the page dots and wires every click handler. The
     * dots must be added before `setTabIndex` runs, because it reads them by child index.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records the page-show event for analytics, with the page name as its parameter.
        actionEvent(this, "show_moment_preview", "页面名称" - "动态&邀约图片/视频预览页")
        UserManager.getInstance().registerListener(this)
        // `bean` is cast without a check, so starting this screen without a serializable `Feed`
        // under "bean" crashes here.
        index = intent.getIntExtra("index",0)
        bean = intent.getSerializableExtra("bean") as Feed
        isNear = intent.getBooleanExtra("isNear", false)
        isAtten = intent.getBooleanExtra("isAtten", false)
        aspectRatio = intent.getFloatExtra("aspectRatio",0f)

        //初始化头像,名称,时间
        ivHead.loadUrl(bean.user?.photo?.small_url)
        ivHead.setOnClickListener(OpenUserInfoClickListener(ivHead, 500, 500, this))
        tvName.text = bean.user?.name
        // `created_at` is converted to milliseconds before formatting, as if it holds seconds.
        tvTime.text = DateUtils.getDateToCurTime(this, bean.created_at * 1000L)

        root.setBackgroundColor(toColor("#000000"))

        //初始化动态内容,文字
        if (textStatusType == FeedTextStatusType.undef) {

            // Measures the text once before it is first drawn. The text is set with unlimited
            // lines, and the line count is checked in pre-draw. For example, five lines are
            // clamped to three, the expand label is shown and the state becomes collapsed. Three
            // lines or fewer hide the label and the state becomes flow.
            val listener = object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removes itself first, so the check runs only once and the later `maxLines`
                    // change does not trigger it again.
                    tvContent.viewTreeObserver.removeOnPreDrawListener(this)

                    if (tvContent.lineCount > MAX_LINE_COUNT) {
                        // 说明超行数
                        tvContent.maxLines = MAX_LINE_COUNT
                        tvOpen.visibility = View.VISIBLE
                        tvOpen.text = getString(R.string.Dynamic_Expand)
                        textStatusType = FeedTextStatusType.collapsed
                    } else {
                        //未超出
                        tvOpen.visibility = View.GONE
                        textStatusType = FeedTextStatusType.flow
                    }

                    // Returning true lets the current frame draw with the new line limit.
                    return true
                }
            }

            tvContent.viewTreeObserver.addOnPreDrawListener(listener)
            // The limit is lifted before the text is set, so the measured line count is the full
            // length of the text.
            tvContent.maxLines = Int.MAX_VALUE
            tvContent.text = bean.text
        } else {
            when (textStatusType) {
                FeedTextStatusType.flow -> {
                    //没超出行数，直接显示
                    tvOpen.visibility = View.GONE
                }
                FeedTextStatusType.collapsed -> {
                    //折叠
                    tvContent.maxLines = MAX_LINE_COUNT
                    tvOpen.visibility = View.VISIBLE
                    tvOpen.text = getString(R.string.Dynamic_Expand)
                }
                FeedTextStatusType.expanded -> {
                    //展开
                    tvContent.maxLines = Int.MAX_VALUE
                    tvOpen.visibility = View.VISIBLE
                    tvOpen.text = getString(R.string.Dynamic_Unexpand)
                }
                else -> {}
            }
            tvContent.text = bean.text
        }

        //初始化图片，点赞，评论数
        if (bean.likes > 0) {
            // A count of zero or less leaves the label empty rather than showing "0".
            tvGood.text = bean.likes.toString()
        } else {
            tvGood.text = ""
        }
        if (bean.liked) {
            ivGood.setImageResource(R.mipmap.icon_zan_s1)
        }
        layoutHide.setShow(false)

        // The page counter is one-based. For example, index 0 of four media shows "1/4".
        tvIndex.text = "${index + 1}/${bean.medias.nullSize()}"

        // Waits 100 ms so `ivTransition` has been laid out and has a width, then sets its height
        // to width × `aspectRatio`. The `isFinishing` check skips this if the screen is already
        // closing.
        HandlerPool.postDelayed(100){
            if (!isFinishing){
                ivTransition.setTheHeight((ivTransition.width * aspectRatio).toInt())
            }
        }
        // A video feed is shown as a single item in the `fl` container, so the counter is "1/1".
        // The pager gets no adapter or touch handling in this branch.
        if (bean.video != null){
            fl.setShow(true)
            tvIndex.text = "1/1"
            val videoFragment = VideoPlayFragment.newInstance(bean.video.url, bean.video.duration * 1000L, bean.video.cover?.small_url)
            ivTransition.loadUrlNew(bean.video.cover?.small_url)
            videoFragment.initView = ActivePhotosInitView(this, videoFragment)
            supportFragmentManager.beginTransaction().add(R.id.fl,videoFragment).commit()
        }else{
            ivTransition.loadUrlNew(bean.medias.getOrNull(index)?.photo?.small_url)
            // Takes every pager touch and decides its meaning from the first move after
            // touch-down. Events are passed on to the pager only when the mode is false, so the
            // pager swipes only after the gesture has been classed as non-dismiss. Returning true
            // keeps the whole sequence coming to this listener.
            vp.setOnTouchListener { v, event ->
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        vpX = event.rawX
                        vpY = event.rawY
                        finishAnimatored = null
                    }
                    // On release there are three outcomes. A tap (both offsets under `dp8`, not
                    // dismissing) does nothing here. A dismiss drag more than `dp50` downward goes
                    // back. Anything else animates position and scale back over 100 ms, and
                    // restores the chrome and the black background.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_2_DOWN, MotionEvent.ACTION_CANCEL -> {
                        if (abs(vpX - event.rawX) < dp8 && abs(vpY - event.rawY) < dp8 && finishAnimatored != true) {
                        }else if (finishAnimatored == true && event.rawY - vpY > dp50){
                            onBackPressed()
                        }else{
                            root.startAnimator("translationY", 100, root.translationY, 0f)
                            root.startAnimator("translationX", 100, root.translationX, 0f)
                            root.startAnimator("scaleX", 100, root.scaleX, 1f)
                            root.startAnimator("scaleY", 100, root.scaleY, 1f)
                            flLayoutRoot.setShow(true)
                            root.setBackgroundColor(toColor("#000000"))
                        }

                    }
                    // The first move that qualifies fixes the mode. Already false stays false, and
                    // already true follows the finger.
                    MotionEvent.ACTION_MOVE -> {
                        when {
                            finishAnimatored == false -> {

                            }
                            // Follows the finger and shrinks by the vertical distance over the
                            // display height. For example, 60 px on a 2000 px display gives a
                            // scale of 0.97.
                            finishAnimatored == true -> {
                                root.translationY = event.rawY - vpY
                                root.translationX = event.rawX - vpX
                                val scale = 1 - abs(event.rawY - vpY) / displayHeight
                                root.scaleX = scale
                                root.scaleY = scale
                            }
                            // Starts a dismiss when the move goes downward and the vertical
                            // distance beats the horizontal one. For example, down at (100, 500)
                            // and move to (110, 560) gives dy 60 and dx 10, so the mode becomes
                            // true.
                            event.rawY > vpY && abs(vpX - event.rawX) < event.rawY - vpY -> {
                                finishAnimatored = true
                                root.translationY = event.rawY - vpY
                                root.translationX = event.rawX - vpX
                                val scale = 1 - abs(event.rawY - vpY) / displayHeight
                                root.scaleX = scale
                                root.scaleY = scale
                            }
                            // This case only matches when the finger has not moved at all, so the
                            // mode stays undecided.
                            finishAnimatored == null && event.rawY == vpY && abs(vpX - event.rawX) == event.rawY - vpY -> {

                            }
                            else -> {
                                // Any upward or mostly sideways first move makes this a normal
                                // pager gesture.
                                finishAnimatored = false
                            }
                        }
                        // While dismissing, the overlay chrome is hidden and the background turns
                        // transparent, so the screen beneath shows around the shrinking page.
                        if (finishAnimatored == true) {
                            flLayoutRoot.setShow(false)
                            root.setBackgroundColor(toColor(R.color.transparent))
                        }
                    }
                }
                if (finishAnimatored == false) {
                    v.onTouchEvent(event)
                }
                true
            }
            // The adapter receives this activity.
            vp.adapter = ActivePhotosPagerAdapter(this)
        }

        // Adds one 8 dp dot per media item, with an 8 dp gap after each. Its selector background
        // marks the dot for the current page. `layoutHide` is hidden above, so the dots exist but
        // are not shown.
        for (i in 0 until bean.medias.nullSize()) {
            layoutHide.addView(View(this).apply {
                this.layoutParams = LinearLayout.LayoutParams(dp8.toInt(), dp8.toInt()).apply {
                    this.rightMargin = dp8.toInt()
                }
                background = ShapeAndSelectUtil.createSelect(context, this, ShapeAndSelectUtil.createShape(context, "#888888"), "#ffffff;0")
            })
        }
        setTabIndex(index)

        // Moves the pager to the start index only after the adapter is set and the dots exist.
        vp.currentItem = index
        ivEnum.setModeColor(toColor(R.color.white))
        // `onPageSelected` keeps every index-based view in step: the transition image, `index`,
        // the dots and the counter.
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                ivTransition.loadUrlNew(bean.medias[position].photo?.small_url)
                index = position
                setTabIndex(index)
                tvIndex.text = "${index + 1}/${bean.medias.nullSize()}"

                // On API 21 and above, only the thumbnail at the new position gets the "photo"
                // transition name, so the shared element return animates into the item now on
                // screen.
                if (Build.VERSION.SDK_INT >= 21) {
                    for (i in 0 until (ActivePhotosActivity.viewGroup?.childCount ?: 0)) {
                        ActivePhotosActivity.viewGroup?.apply {
                            this.getChildAt(i)?.apply {
                                transitionName = if (i == position) "photo" else ""
                            }
                        }
                    }
                    ActivePhotosActivity.viewGroup?.postInvalidate()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(positio: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

        })

        // A click listener makes these bars clickable, so taps on them are handled there and not
        // passed to the views beneath.
        rlTop.setOnClickListener {

        }

        clBottom.setOnClickListener {

        }

        // Switches only between collapsed and expanded. In the flow state, where the text fits,
        // taps do nothing. The 500 ms guard ignores repeated taps.
        tvOpen.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (textStatusType == FeedTextStatusType.collapsed) {
                    //展开
                    tvContent.maxLines = Int.MAX_VALUE
                    tvOpen.text = getString(R.string.Dynamic_Unexpand)
                    textStatusType = FeedTextStatusType.expanded
                } else if (textStatusType == FeedTextStatusType.expanded) {
                    //收缩
                    tvContent.maxLines = MAX_LINE_COUNT
                    tvOpen.text = getString(R.string.Dynamic_Expand)
                    textStatusType = FeedTextStatusType.collapsed
                }
            }
        })

        ivBack.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                finish()
            }
        })

        // For the author's own feed it opens the more dialog. For anyone else's it opens the
        // report screen, passing the current user's id.
        ivEnum.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (bean.user_id == UserManager.getInstance().getUserId() ?: ""){
                    showMore(bean)
                }else{
                    val userId = UserManager.getInstance().getUserId() ?: ""
                    showReportDialog("feed", userId, bean.id)
                }
            }
        })

        // `?:` binds tighter than `==`, so the author's id is compared with the current user id or
        // with an empty string. The follow button is hidden on the user's own feed.
        if (bean.user_id == UserManager.getInstance().getUserId() ?: ""){
            ivAdd.setVisibility(View.GONE)
        }else{
            FollowUtil.viewState1(ivAdd,bean?.user?.follow_state)
        }
        ivAdd.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                FollowUtil.getClick(this@ActivePhotosActivity, bean.user,
                        object : FollowUtil.FollowStateListener{
                            override fun followState(id: Int) {
                                // After a follow change, the list screen is told through the bus
                                // using the shared `position` and the origin flags.
                                RxBus2.getInstance().post(FeedStateBusBean(ActivePhotosActivity.position, isNear).setisAtten(isAtten))
                            }

                        }).onClick(v)
            }
        })


        // One listener with a 1000 ms repeat guard is shared by the like icon and the count, so
        // both behave the same.
        val listener = LikeClickListener(this, 1000)

        ivGood.setOnClickListener(listener)
        tvGood.setOnClickListener(listener)

        // The comment icon and the count both open the detail screen, with the current `bean`
        // passed as "data".
        val gotoDetail = object: OnPreventRepeatedClickListener(1000) {
            override fun onPreventClick(v: View?) {
                if (bean != null) {
                    val intent = Intent(this@ActivePhotosActivity, DynamicDetailActivity::class.java)
                    intent.putExtra("data", bean)
                    startActivity(intent)
                }
            }
        }

        ivComment.setOnClickListener(gotoDetail)
        tvComment.setOnClickListener(gotoDetail)

        // Comment counts follow the same rule as likes: zero or less shows empty text.
        if (bean.comments > 0) {
            tvComment.text = bean.comments.toString()
        } else {
            tvComment.text = ""
        }


        iv_share.setOnClickListener(ShareClickListener(iv_share, 500, 500, this))
    }

    /**
     * If the screen leaves the foreground mid-drag or mid-spring-back (scale not 1), it finishes
     * instead of coming back half shrunk.
     */
    override fun onPause() {
        RoomUtils.setUsedAnim(true)
        super.onPause()
        if (isFinishing) return
        if (root.scaleY != 1f){
            finish()
        }
    }

    /**
     * Same gesture classification as the pager's touch listener. The difference is that a tap
     * (both offsets under `dp8` and not dismissing) runs `function`, and events are never passed
     * on to the view.
     */
    private fun handlerTouchEvent(event: MotionEvent, function: () -> Unit = {}) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                vpX = event.rawX
                vpY = event.rawY
                finishAnimatored = null
            }
            // ACTION_POINTER_2_DOWN (a second finger) ends the gesture just like a release.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_2_DOWN, MotionEvent.ACTION_CANCEL -> {
                if (abs(vpX - event.rawX) < dp8 && abs(vpY - event.rawY) < dp8 && finishAnimatored != true) {
                    function()
                }else if (finishAnimatored == true && event.rawY - vpY > dp50){
                    onBackPressed()
                }else{
                    root.startAnimator("translationY", 100, root.translationY, 0f)
                    root.startAnimator("translationX", 100, root.translationX, 0f)
                    root.startAnimator("scaleX", 100, root.scaleX, 1f)
                    root.startAnimator("scaleY", 100, root.scaleY, 1f)
                    flLayoutRoot.setShow(true)
                    root.setBackgroundColor(toColor("#000000"))
                }

            }
            MotionEvent.ACTION_MOVE -> {
                when {
                    finishAnimatored == false -> {

                    }
                    finishAnimatored == true -> {
                        root.translationY = event.rawY - vpY
                        root.translationX = event.rawX - vpX
                        val scale = 1 - abs(event.rawY - vpY) / displayHeight
                        root.scaleX = scale
                        root.scaleY = scale
                    }
                    event.rawY > vpY && abs(vpX - event.rawX) < event.rawY - vpY -> {
                        finishAnimatored = true
                        root.translationY = event.rawY - vpY
                        root.translationX = event.rawX - vpX
                        val scale = 1 - abs(event.rawY - vpY) / displayHeight
                        root.scaleX = scale
                        root.scaleY = scale
                    }
                    // Matches only when there has been no movement since touch-down, leaving the
                    // mode undecided.
                    finishAnimatored == null && event.rawY == vpY && abs(vpX - event.rawX) == event.rawY - vpY -> {

                    }
                    else -> {
                        finishAnimatored = false
                    }
                }
                if (finishAnimatored == true) {
                    flLayoutRoot.setShow(false)
                    root.setBackgroundColor(toColor(R.color.transparent))
                }
            }
        }

    }

    /**
     * Loads the large photo with a 4 dp rounded, center-cropped transform. Locked media on someone
     * else's feed also gets a blur (radius 50, sampling 2), while the author always sees their own
     * media unblurred.
     */
    fun reloadImage(imageView: ImageView, info: Media) {
        val multi = MultiTransformation(CenterCrop(),RoundedCornersTransformation(ScreenUtil.dip2px(this, 4.0f), 0, RoundedCornersTransformation.CornerType.ALL))
        val multi2 = MultiTransformation(CenterCrop(),RoundedCornersTransformation(ScreenUtil.dip2px(this, 4.0f), 0, RoundedCornersTransformation.CornerType.ALL),
                BlurTransformation(50,2))
        if (info.locked && bean.user_id != UserManager.getInstance().getUserId()?:"") {
            Glide.with(this).apply {
                load(info.photo.big_url).error(R.drawable.ic_default_color).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.bitmapTransform(multi2)).into(imageView)
            }
        }else{
            Glide.with(this).load(info.photo.big_url).error(R.drawable.ic_default_color)
                    .apply(RequestOptions.bitmapTransform(multi)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)
        }
    }

    /**
     * Selects the dot whose child index equals `index`. It assumes `layoutHide` holds at least one
     * child per media item; a missing child would give a null item.
     */
    private fun setTabIndex(index: Int) {
        if (layoutHide != null) {
            for (i in 0 until bean.medias.nullSize()) {
                val item = layoutHide.getChildAt(i)
                item.isSelected = i == index
            }
        }
    }
    /**
     * Unregisters the login listener added in `onCreate`. It also clears the static thumbnail
     * group so it is not held after this screen is gone.
     */
    override fun onDestroy() {
        UserManager.getInstance().unregisterListener(this)
        super.onDestroy()
        viewGroup = null
    }

    /**
     * Before the return transition, the pager and the video container are hidden and the
     * transition image is shown. That image becomes the only shared element: "photo" for image
     * feeds, "video" for video feeds.
     */
    override fun onBackPressed() {
        vp.setShow(false)
        fl.setShow(false)
        ivTransition.setShow(true)
        if (Build.VERSION.SDK_INT >= 21){
            vp.transitionName = ""
            fl.transitionName = ""
            ivTransition.transitionName = if (bean.video == null) "photo" else "video"
        }
        super.onBackPressed()
    }

    /**
     * A logged-out user gets a toast and stops here. The login check with dialog must also pass
     * before the more dialog opens.
     */
    fun showMore(dynamic: Feed){
        if (UserManager.getInstance().getLoginState() == UserManager.LoginState.UNLOGIN){
            IToast.show(this,getString(R.string.Login_NeedLogin))
            return
        }
        if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) return
        MoreDialog(getActivity(this) as BaseActivity,dynamic, ActivePhotosActivity.position,MoreDialog.State.other,object : MoreDialog.MoreListener{
            override fun onReportClick() {
                showReportDialog("feed", dynamic.user_id, dynamic.id)
            }

            override fun onDelete(index: Int?) {
                // A delete finishes the screen and broadcasts a delete event only when a list
                // position is known (0 or more).
                if (ActivePhotosActivity.position >= 0) {
                    //动态删除,发出删除广播/暂不清除ui
                    this@ActivePhotosActivity.finish()
                    RxBus2.getInstance().post(FeedStateBusBean(ActivePhotosActivity.position, isNear, true).setisAtten(isAtten))
                }
            }

            override fun onUnLike(index: Int?) {

            }

        })
    }

    fun showReportDialog(type: String, curUserId: String, mid: Long) {
        startActivity(ReportActivity.Builder()
                .setAccount(curUserId)
                .setScene(type)
                .setSceneId(mid)
                .build(this))
    }

    /**
     * Needs a logged-in user. `feedLocked` 0 is the VIP path. A VIP unlocks at once, and a non-VIP
     * is offered VIP. Any other value is the coin path. Too few coins opens the pay dialog;
     * otherwise `startUnlock(25, …)` runs.
     */
    fun unlock(feedLocked: Int, mediaTemp: Media) {
        if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) return
        if (feedLocked == 0) {
            if (UserManager.getInstance().getUserInfo().vip) {
                PostRequest.getPostRequest()
                        .unlock(mediaTemp.id, false, 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Boolean>(this){
                            override fun onSuccess(data: Boolean) {
                                if (data) {
                                    UserManager.getInstance().getUserInfo().apply {
                                        // The local count of VIP unlock rights is lowered to match
                                        // the unlock the server accepted.
                                        vip_active_right--
                                    }
                                    // Every media with the unlocked id is marked unlocked in the
                                    // shared `bean`, so rebuilt pages load it unblurred.
                                    bean.medias.forEach { if (it.id == mediaTemp.id) it.locked = false }
                                    // The pages are rebuilt, so the unlocked media shows as a photo.
                                    vp.adapter?.notifyDataSetChanged()
                                }
                            }
                        })
            }else{
                // The media is remembered so that, after purchase, `onResponse` can word the
                // dialog for its type.
                media = mediaTemp
                VIPDialog.show(this, (mediaTemp.type == 1).yes(26).no(25),{
                    // On a purchase (true), a loader is shown and user info is reloaded. Its
                    // result arrives in `onResponse` as GET_USER_INFO.
                    if (it){
                        showLoading(this)
                        UserManager.getInstance().refreshUserInfo()
                        PostRequest.getUserInfo("",this)
                    }
                })
            }
        } else {
            // The coin balance is compared with the configured price for the first tier.
            if (UserManager.getInstance().getUserInfo().coin.toInt() < Config.getConfig().result.media.coin1) {
                showBottomPayDialog(this, 26)
            }else{
                startUnlock(25, mediaTemp)
            }
        }
    }

    /**
     * For someone else's feed, the current follow state is fetched on every resume. The request
     * sends a JSON list with the author's id, and the first entry updates the follow button.
     * Nothing is done if the screen is finishing when the reply arrives.
     */
    override fun onResume() {
        super.onResume()
        if (bean.user_id != UserManager.getInstance().getUserId() ?: ""){
            iPost.getFollowPeerState(listOf(bean.user_id.toString()).toJson()).startRequest {
                if (isFinishing) return@startRequest
                if(it.nullSize() > 0){
                    FollowUtil.viewState1(ivAdd,it!![0].follow_state)
                }
            }
        }
    }

    /**
     * The third request argument is 2 only for type 27, otherwise 1. For example, the coin path
     * passes 25, which sends 1. On success, the matching media is marked unlocked and the pages
     * are refreshed.
     */
    private fun startUnlock(type: Int, mediaTemp: Media) {
        PostRequest.getPostRequest().unlock(mediaTemp.id, true, if (type == 27) 2 else 1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this){
                    override fun onSuccess(data: Boolean) {
                        if (data) {
                            bean.medias.forEach { if (it.id == mediaTemp.id) it.locked = false }
                            vp.adapter?.notifyDataSetChanged()
                        }
                    }

                })
    }

    /**
     * Receives the user-info reload started after a VIP purchase. The loader is dismissed before
     * the type check, so any response clears it.
     */
    override fun onResponse(type: ResponseType.type, data: String?, object1: RCallback?) {
        dismissLoading()
        if (type == ResponseType.type.GET_USER_INFO) {
            val userInfo = object1 as UserInfoBean
            if (isFinishing) return
            // Setting the same adapter again makes the pager rebuild its pages with the new VIP
            // state. The current page is then restored, because resetting the adapter changes the
            // pager's position.
            vp.adapter = vp.adapter
            vp.currentItem = index
            // `dialog` is declared before it is assigned, so the click handlers can reach it. They
            // run only after `showCenterDialog` has returned and the variable is set.
            var dialog:Dialog? = null
            dialog = DialogUtil.showCenterDialog(this,R.layout.dialog_vip_opened){
                if (Build.VERSION.SDK_INT >= 26) {
                    it.findViewById<ImageView>(R.id.iv).setImageDrawable(compatDrawable(R.drawable.ic_quanxian_guanwang))
                }
                // The opened-VIP message names the action for the remembered media: one string for
                // type 1 and another for all other types. It is empty when no media was
                // remembered.
                it.findViewById<TextView>(R.id.tv).text = getString(R.string.Chat_Dialog_Vip_Opened, media?.let { if (it.type == 1) getString(R.string.other_action_vip) else getString(R.string.Vip_PictureAction)}?:"")
                it.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog?.dismiss()
                }
                // The first OK tap turns the dialog into a closing message with one close button.
                // That button dismisses the dialog and leaves the screen through the back
                // transition.
                it.findViewById<TextView>(R.id.tvOK).setOnClickListener {
                    dialog?.findViewById<TextView>(R.id.tv)?.text = Html.fromHtml(getString(R.string.dailog_vip_text2))
                    dialog?.findViewById<TextView>(R.id.tvCancel)?.setShow(false)
                    dialog?.findViewById<TextView>(R.id.tvOK)?.text = getString(R.string.close)
                    dialog?.findViewById<TextView>(R.id.tvOK)?.setOnClickListener {
                        dialog?.dismiss()
                        onBackPressed()
                    }
                }
            }

        }
    }

    /**
     * A login while this screen is open reloads the feed, so that lock and like state match the
     * new user.
     */
    override fun onLoginStateChange(loginState: UserManager.LoginState) {
        if (loginState == UserManager.LoginState.LOGINED){
            refreshFeed()
        }
    }

    /**
     * 登录成功后重新获取动态并刷新界面
     */
    private fun refreshFeed(){

        // Replaces `bean` with the server copy. Photo feeds then refresh their pages. The like
        // icon is only switched to liked here and is never reset.
        PostRequest.getPostRequest().feedGet(bean.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Feed>(this){
                    override fun onSuccess(feed: Feed) {
                        this@ActivePhotosActivity.bean = feed
                        // 如果是图片
                        if (bean.video == null) {
                            vp?.adapter?.notifyDataSetChanged()
                        }
                        // favorite
                        if (bean.liked) {
                            ivGood.setImageResource(R.mipmap.icon_zan_s1)
                        }
                    }
                })
    }

    /**
     * Display height in pixels, computed on first use on the main thread. It is the divisor for
     * drag scaling, so a drag as long as the display gives a scale of 0.
     */
    val displayHeight by lazy(LazyThreadSafetyMode.NONE) {
        val winManager = windowManager
        val display = winManager.defaultDisplay
        display.height
    }

    /**
     * Clears `repostListener` whether the report reply succeeds or fails.
     */
    private val reportReplyListener  = object : RepostCallbackListener.ReportReplyListener {
        override fun onReportReply() {
            this@ActivePhotosActivity.repostListener = null
        }

        override fun onReportError() {
            this@ActivePhotosActivity.repostListener = null
        }

    }

}
