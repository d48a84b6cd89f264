/*
 * A RelativeLayout that plays one video at a time from a list of moments in a KSYTextureView, and
 * stacks a cover image, a row of per-video progress bars and a thin loading bar over the player. A
 * play icon is added on top while paused. setMomentData stores the list and index and calls
 * playVideo, which rebuilds the bars, loads the cover with Glide, resets and prepares the player
 * without auto-play, and schedules a view-count report. When preparation ends, the prepared
 * listener marks the view loaded and starts a 300 ms polling loop on the main-thread handler; that
 * loop fills the current bar and hides the cover once playback advances. Taps are turned into
 * delayed handler messages: a second tap within 500 ms toggles play and pause, while a single tap
 * in the left or right third steps to the previous or next video.
 */
package com.zalrorel.winkchat.view.iwidget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Moment
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.AnimationUtils
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toColor
import com.ksyun.media.player.IMediaPlayer
import com.ksyun.media.player.KSYTextureView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * 说明：播放视频的View，用于朋友圈列表
 */
class WCVideoPlayView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * -1 means no video is selected yet; updatePlayIndicator builds no bars while the index is
     * negative.
     */
    private var curIndex = -1
    /**
     * Lets the polling loop hide the cover only once per video; playVideo resets it so the next
     * video shows its cover again.
     */
    private var isHideDefaultImg = false
    private var curMoment: List<Moment.result>? = null
    /**
     * The bar of the video now playing; updatePlaycurProgress sets its scale to the playback
     * fraction.
     */
    var curProgressView: LineProgressView? = null
    /**
     * Kept so that switching videos within the 4 s delay can cancel a view report that has not
     * been sent yet.
     */
    private var addPlayCountRunnable: Runnable? = null
    var videoCallback: WCVideoCallback? = null
    /**
     * Whether the view treats the video as playing; double tap uses it to choose between pause and
     * start.
     */
    var videoPlayState = false
    /**
     * Set only by the prepared listener and cleared by playVideo; start() does nothing while it is
     * false.
     */
    private var isLoad = false

    val coverImage: ImageView by lazy { ImageView(context) }
    val playImage: ImageView by lazy { ImageView(context) }
    val videoIndicator: LinearLayout by lazy { LinearLayout(context) }
    val videoLoading: View by lazy { View(context) }

    var mKsyTextureView: KSYTextureView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Taken from this view's width in the prepared listener. Before the first preparation it is 0,
     * so any tap with x above 0 falls in the next-video zone.
     */
    private var video_width: Int = 0
    internal var clickX: Float = 0.toFloat()
    internal var clickY: Float = 0.toFloat()

    /**
     * Consumes every touch event by returning true, so taps on the player never reach views behind
     * it.
     */
    private val mTouchListener = View.OnTouchListener { v, event ->
        val action = event.actionMasked
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                clickX = event.x
                clickY = event.y
            }

            MotionEvent.ACTION_UP -> {
                // A pending message 1 means the previous tap came less than 500 ms ago, so this
                // tap counts as the second tap of a double tap.
                if (handler.hasMessages(1)) {
                    // 说明是双击操作
                    handler.removeMessages(1)
                    videoDoubleClickFun()
                } else {
                    // 排除10px范围内的误差
                    val xDistance = Math.abs(event.x - clickX)
                    val yDistance = Math.abs(event.y - clickY)
                    if (xDistance < 10 && yDistance < 10) {
                        val msg = Message()
                        msg.what = 1
                        // With a width of 900, x below 300 gives arg1 1 (previous), x above 600
                        // gives arg1 2 (next), and a middle tap leaves arg1 at 0. The message is
                        // still sent so a second tap can be detected, but the handler ignores it.
                        if (event.x < (video_width) / 3) {
                            msg.arg1 = 1
                        } else if (event.x > (video_width) * 2 / 3) {
                            msg.arg1 = 2
                        }
                        // The 500 ms delay is the double-tap window; a single tap acts only after
                        // it passes without a second tap.
                        handler.sendMessageDelayed(msg, 500)
                    }
                }
            }
        }
        true
    }

    /**
     * Does nothing while there is no player; start() is also ignored until preparation has
     * finished.
     */
    private fun videoDoubleClickFun() {
        mKsyTextureView?.let {
            if (videoPlayState) {
                pause()
            } else {
                start()
            }
        }
    }

    private val mOnPreparedListener = IMediaPlayer.OnPreparedListener { mp ->
        if (mp.mediaInfo.mMeta.getInt("rotation") > 0) {
            mKsyTextureView?.run {
                setRotateDegree(0)
            }
        } else {
            // With no rotation in the metadata, a landscape frame such as 1280x720 is turned 270
            // degrees so it fills the portrait view.
            if (mp.videoWidth > mp.videoHeight) {
                mKsyTextureView?.run {
                    setRotateDegree(270)
                }
            } else {
                mKsyTextureView?.run {
                    setRotateDegree(0)
                }
            }
        }
        isLoad = true
        AnimationUtils.vod_viewScale(videoLoading, false)
        mKsyTextureView?.run {
            setVideoScalingMode(2)
        }
        Log.i("buffer", "视频加载结束")
        video_width = width
        // Removing pending polls first keeps a single 300 ms loop running when a later video
        // prepares.
        handler.removeMessages(0)
        handler.sendEmptyMessageDelayed(0, 300)
        // Playback is not started here because shouldAutoPlay(false) was set; the state is marked
        // as playing only when a callback is set, and then the callback is notified.
        if (videoCallback != null) {
            videoPlayState = true
            videoCallback?.loadComplete()
        }
    }

    fun setMomentData(moments: List<Moment.result>, index: Int) {
        curMoment = moments
        curIndex = index
        playVideo()
    }

    /**
     * Builds one bar per moment. For example, total 4 and index 2 give scales 1, 1, 0, 0, and the
     * third bar becomes curProgressView.
     */
    private fun updatePlayIndicator(total: Int, index: Int) {
        videoIndicator.removeAllViews()
        if (total > 0 && index >= 0) {
            (0 until total).forEach {
                val progress = LineProgressView(context)
                progress.setmScale(if (it < index)  1.0f else 0.0f) // 前面的当前画面的进度置 1，后面的进度置 0

                if (it == index) {
                    curProgressView = progress
                }
                videoIndicator.addView(progress)
            }
        }
    }

    fun isPlaying(): Boolean {
        return mKsyTextureView?.isPlaying?:false
    }

    /**
     * Clears the polling loop, pending taps and the delayed view-report runnable before releasing
     * the player.
     */
    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        mKsyTextureView?.run {
            release()
        }
    }

    private val mOnErrorListener = IMediaPlayer.OnErrorListener { _, _, _ -> false }

    /**
     * Runs on the main looper. Message 0 is the progress poll and message 1 is a single tap whose
     * zone is carried in arg1.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    val progress = updatePlaycurProgress()
                    // Reschedules itself every time, so the loop only stops when onDestroy removes
                    // the handler's messages.
                    sendEmptyMessageDelayed(0, 300)
                    if (!isHideDefaultImg && progress > 0) { // progress > 0 说明已经播放了，就隐藏默认的图片
                        isHideDefaultImg = true
                        coverImage.visibility = GONE
                    }
                }
                1 -> when {
                    msg.arg1 == 1 -> playPreOne()
                    msg.arg1 == 2 -> playNextOne()
                }
            }
        }
    }

    /**
     * Property initializers run in declaration order, so the listeners and handler declared above
     * already exist when they are attached here. Children drawn later sit on top: player, then
     * cover, bars and loading bar.
     */
    init {
        if (mKsyTextureView == null) {
            mKsyTextureView = KSYTextureView(context).apply {
                layoutParams = FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT)
                setBackgroundResource(R.color.content_background)
                setOnTouchListener(mTouchListener)
                setOnPreparedListener(mOnPreparedListener)
                setOnErrorListener(mOnErrorListener)
                setVolume(1f, 1f)
                setBufferTimeMax(2f)
                setBufferSize(15)
                setTimeout(5, 30)
                setSpeed(1.0f)
            }
            addView(mKsyTextureView)
        }
        // 缩略图
        coverImage.apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this@WCVideoPlayView.addView(this)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // 播放按钮
        playImage.apply {
            // The icon is not added here; pause() adds it centered and start() removes it.
            setImageResource(R.mipmap.icon_bofang)
            setOnClickListener { start() }
        }
        // 进度指示器
        videoIndicator.apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimension(R.dimen.dp10).toInt()).also {
                it.leftMargin = resources.getDimension(R.dimen.dp10).toInt()
                it.topMargin = resources.getDimension(R.dimen.dp8).toInt()
                it.rightMargin = resources.getDimension(R.dimen.dp10).toInt()
            }
            this@WCVideoPlayView.addView(this)
        }
        // loading进度条
        videoLoading.apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimension(R.dimen.dp1).toInt()).also {
                // Pins the 1dp loading bar to the bottom edge of this layout.
                it.alignWithParent = true
                it.addRule(RelativeLayout.ALIGN_BOTTOM)
            }
            this@WCVideoPlayView.addView(this)
            setBackgroundColor(R.color.colorWhite.toColor())
        }
    }

    private fun playNextOne() {
        // Stops at the last moment; for a list of size 3 at index 2, nothing changes.
        if (curMoment.nullSize() > 0 && curIndex < curMoment.nullSize() - 1) {
            curIndex++
            playVideo()
        }
    }

    private fun playPreOne() {

        // Stops at the first moment, so index 0 stays where it is.
        if (curMoment.nullSize() > 0 && curIndex > 0 && curIndex <= curMoment.nullSize()) {
            curIndex--
            playVideo()
        }
    }


    private fun playVideo() {
        // The bars are rebuilt before the null checks, so they update even when the moment has no
        // usable video URL.
        updatePlayIndicator(curMoment.nullSize(), curIndex)
        val video = curMoment?.run {
            get(curIndex)?.video
        }
        val videoUrl = video?.run {
            url?.trim()
        }
        if (video != null && videoUrl != null) {
            isHideDefaultImg = false
            coverImage.apply {
                visibility = View.VISIBLE

                // Glide.with rejects a destroyed Activity, so the cover is loaded only while the
                // hosting Activity is alive.
                if (context != null && (context as? Activity)?.isDestroyed != true && (context as? Activity)?.isFinishing != true) {
                    if (curMoment?.get(curIndex)?.video != null) {
                        val options = RequestOptions()
                                .error(R.mipmap.icon_touxiang)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                        Glide.with(context)
                                .load(curMoment?.get(curIndex)?.video?.cover?.small_url)
                                .apply(options)
                                .into(this)
                    }
                }
            }
            AnimationUtils.vod_viewScale(videoLoading, true)
            try {
                mKsyTextureView?.run {
                    // The same player is reused for each video, so it is reset before a new data
                    // source can be set.
                    reset()
                    setLooping(true)
                }
                // Blocks start() until the new source has finished preparing.
                isLoad = false
                videoPlayState = false
                mKsyTextureView?.run {
                    setDataSource(videoUrl)
                    shouldAutoPlay(false)
                    prepareAsync()
                }
                val momentId = (curMoment?.get(curIndex)?.id ?: "0").toLong()
                val duration = (curMoment?.get(curIndex)?.video?.duration ?: "0").toLong()
                // A video shorter than 4 is reported at once. A longer one is reported after 4000
                // ms, and any earlier pending report is cancelled first, so quickly skipping past
                // a video does not count a view for it.
                if (duration < 4) {
                    val request = PostRequest.getPostRequest().addViews(momentId)
                    request.enqueue(addViewsCallback())
                } else if (handler != null) {
                    addPlayCountRunnable?.let {
                        // 移除之前任务
                        handler.removeCallbacks(it)
                    }
                    val runnable = Runnable {
                        val request = PostRequest.getPostRequest().addViews(momentId)
                        request.enqueue(addViewsCallback())
                        addPlayCountRunnable = null
                    }
                    addPlayCountRunnable = runnable
                    handler.postDelayed(runnable, (4 * 1000).toLong())
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Notifies the callback with the new index after loading has begun.
            if (videoCallback != null) {
                videoCallback?.startLoad(curIndex)
            }
        }
    }

    // 上报播放次数的回调，不处理返回结果
    private fun <T> addViewsCallback(): Callback<T> = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
        }
    }

    /**
     * Returns the playback fraction; for example, position 3000 of duration 12000 gives 0.25. It
     * returns 0 when the duration is not yet known.
     */
    private fun updatePlaycurProgress(): Double {

        var progress = 0.0
        if (curProgressView != null && this@WCVideoPlayView.mKsyTextureView != null) {
            val currPosition = this@WCVideoPlayView.mKsyTextureView?.currentPosition?.toDouble() ?: 0.0
            val duration = this@WCVideoPlayView.mKsyTextureView?.duration?.toDouble() ?: 0.0
            if (duration > 0) {
                progress = currPosition / duration
            }
            curProgressView?.setmScale(progress.toFloat())
        } else {
            curProgressView?.setmScale(0f)
        }
        return progress
    }

    fun start() {
        if (isLoad) {
            mKsyTextureView?.start()
            videoPlayState = true
            // The icon is removed only if pause() had attached it, since removing a view that is
            // not a child would do nothing useful.
            if (playImage.parent != null) {
                removeView(playImage)
            }
        }
    }

    fun pause(isShowIcon: Boolean = true) {
        // Acts only while the player reports playing, so the icon is not added a second time by
        // repeated pauses.
        mKsyTextureView?.takeIf { mKsyTextureView?.isPlaying == true }?.apply {
            pause()
            videoPlayState = false
            // Callers pass false to pause without showing the play icon.
            if (isShowIcon) {
                playImage.apply {
                    layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT).also {
                        it.addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                    this@WCVideoPlayView.addView(this)
                }
            }
        }
    }

    /**
     * startLoad receives the index of the video whose loading just began; loadComplete fires after
     * preparation, only when a callback is set.
     */
    interface WCVideoCallback {
        fun startLoad(index: Int)

        fun loadComplete()
    }
}
