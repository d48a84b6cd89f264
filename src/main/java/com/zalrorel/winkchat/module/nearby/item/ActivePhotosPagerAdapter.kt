/*
 * Builds the pages of a photo browser from the medias list of the activity's bean. Locked media
 * get a private-photo page whose coin and VIP unlock buttons are labelled from the config price
 * and the user's login state. Other media get a frame stacking a spinner, a small preview and a
 * zoomable PhotoView with the big image. Each PhotoView also handles a drag-down-to-close gesture,
 * which moves and shrinks the activity's root frame and keeps its state in the activity's vpX, vpY
 * and finishAnimatored fields.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText

import kotlin.math.abs

import uk.co.senab2.photoview2.PhotoView

class ActivePhotosPagerAdapter(val activity: ActivePhotosActivity) : PagerAdapter() {

    /**
     * Each page object is the page view itself, so the two are matched by equality.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // The page count follows the bean's medias list, taken through nullSize.
        return activity.bean.medias.nullSize()
    }

    @SuppressLint("SetTextI18n")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A null list or entry skips both branches and falls through to the placeholder view at
        // the end.
        val media = activity.bean.medias?.get(position)
        media?.let {
            if (media.locked) {
                val view = activity.layoutInflater.inflate(R.layout.layout_private_photo, container, false)
                val coinUnlockTv = view.findViewById<TextView>(R.id.tvCoinUnlock)
                val unlockPriceTip = toText(R.string.AlbumBrowser_CoinUnlockAssert)
                // The coin button fills the unlock-price string with the coin1 price from the app
                // config.
                coinUnlockTv.text = unlockPriceTip.format(Config.getConfig().result.media.coin1)

                val vipUnlockTv = view.findViewById<TextView>(R.id.tvVipUnlock)
                // Logged-in users without VIP see the VIP tip, and so do logged-out users in the
                // last branch. Only logged-in VIP users reach the chance1 cases.
                if (UserManager.getInstance().loginState === UserManager.LoginState.LOGINED && !UserManager.getInstance().getUserInfo().vip) {
                    vipUnlockTv.text = activity.resources.getText(R.string.AlbumBrowser_VipTip)
                } else if (UserManager.getInstance().loginState === UserManager.LoginState.LOGINED) {
                    val chance1 = UserManager.getInstance().getUserInfo().chance1
                    // A positive chance1, e.g. 3, shows the free-unlock text followed by the
                    // surplus-count string filled with "3". A chance1 of 0 disables the button and
                    // greys its background. A chance1 of -1, or any other negative value, shows
                    // only the free-unlock text.
                    if (chance1 > 0) {
                        vipUnlockTv.text = toText(R.string.UserInfo_VipUnlockFree) + activity.getString(R.string.Publish_TodaySurplusNum).format(chance1.toString())
                    } else if (chance1 == 0) {
                        vipUnlockTv.text = activity.getString(R.string.AlbumBrowser_PrivateChangeError)
                        vipUnlockTv.isEnabled = false
                        vipUnlockTv.background = ShapeAndSelectUtil.createShape(activity, "#CED1DC-20")
                    } else if (chance1 == -1) {
                        vipUnlockTv.text = toText(R.string.UserInfo_VipUnlockFree)
                    } else {
                        vipUnlockTv.text = toText(R.string.UserInfo_VipUnlockFree)
                    }
                } else {
                    vipUnlockTv.text = activity.resources.getText(R.string.AlbumBrowser_VipTip)
                }
                // Each unlock button gets its own listener, built from this adapter and the media
                // item.
                vipUnlockTv.setOnClickListener(ActivePhotosUnlockClickListener(this, media))
                coinUnlockTv.setOnClickListener(ActivePhotosGoldUnlockClickListener(this, media))

                container.addView(view)
                activity.reloadImage(view.findViewById(R.id.item_big_photo), media)
                if (!media.locked){
                    view.findViewById<LinearLayout>(R.id.unlock_layout).visibility = View.GONE
                }
                return view
            } else {
                // The when blocks on media have only an else branch, so every unlocked media takes
                // the same path. The ImageView fills the frame's width, wraps its height and sits
                // centred.
                val ivItem = when (media) {
                    else -> ImageView(container.context).apply {
                        val params = FrameLayout.LayoutParams(-1, -2).apply {
                            gravity = Gravity.CENTER
                        }
                        layoutParams = params
                    }
                }
                val root = when (media) {
                    else -> {
                        // Children are drawn in the order they are added. The dp50-sized spinner
                        // sits at the bottom, the small preview covers it, and the PhotoView added
                        // later lies on top of both.
                        FrameLayout(container.context).apply {
                            val pb = ProgressBar(container.context)
                            val pbP = FrameLayout.LayoutParams(activity.dp50.toInt(), activity.dp50.toInt()).apply {
                                gravity = Gravity.CENTER
                            }
                            addView(pb, pbP)
                            addView(ivItem)
                        }
                    }
                }
                when (media) {
                    else -> {
                        ivItem.adjustViewBounds = true
                        // adjustViewBounds together with the wrapped height lets the preview's
                        // bounds follow the image's aspect ratio, so FIT_XY fills them without
                        // visible distortion.
                        ivItem.scaleType = ImageView.ScaleType.FIT_XY
                        main(activity) { loadSmallImage(activity, ivItem, media) }
                    }
                }
                val photoView = PhotoView(container.context)
                // Glide loads the media's big photo URL into the PhotoView that covers the
                // preview.
                Glide.with(
                    activity
                ).load(
                    when (media) {
                        else -> media.photo?.big_url
                    }
                ).into(photoView)
                photoView.setOnViewTapListener(ActivePhotosViewTapListener(this))
                // These locals belong to this page's listener only. They hold the two pointer
                // start heights and a flag that, once false, blocks drag-to-close handling until
                // the next ACTION_DOWN.
                var pointer0Y = 0f
                var pointer1Y = 0f
                var isRunHandlerTouchEvent:Boolean= true
                photoView.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent): Boolean {
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            isRunHandlerTouchEvent = true
                        }
                        // With two fingers down, a move that finds both pointers below their
                        // recorded start heights turns the flag false for the rest of the gesture.
                        if (event.pointerCount > 1) {
                            if (event.action == MotionEvent.ACTION_MOVE) {
                                if (event.getY(0) - pointer0Y > 0 && event.getY(1) - pointer1Y > 0) {
                                    isRunHandlerTouchEvent = false
                                }
                            } else if (event.action == MotionEvent.ACTION_DOWN) {
                                pointer0Y = event.getY(0)
                                pointer1Y = event.getY(1)
                            }
                        }
                        if(photoView.scale == 1f&&isRunHandlerTouchEvent) {//只有当图片大小位比例为1时才可以上下滑动关闭，否则可能是放大的底图，只能左右滑动
                            when (event.action) {
                                MotionEvent.ACTION_DOWN -> {
                                    // A new gesture records its raw start point on the activity
                                    // and resets finishAnimatored to null, which means no
                                    // direction has been decided yet.
                                    activity.vpX = event.rawX
                                    activity.vpY = event.rawY
                                    activity.finishAnimatored = null
                                }
                                // On release, cancel or a second finger, the existing tap rule
                                // applies: a gesture that moved less than dp8 on both axes and
                                // never became a close drag is ignored. Otherwise a close drag
                                // that ended more than dp50 below its start closes the activity
                                // through onBackPressed. Any other case animates the root back to
                                // no translation and scale 1, shows flLayoutRoot again and
                                // restores the black background.
                                MotionEvent.ACTION_POINTER_2_DOWN,MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL->{
                                    // a tap that never started a drag leaves the view as it is
                                    if (!(abs(activity.vpX - event.rawX) < activity.dp8) || !(abs(
                                            activity.vpY - event.rawY
                                        ) < activity.dp8) || activity.finishAnimatored == true
                                    ) {
                                        if (activity.finishAnimatored == true && event.rawY - activity.vpY > activity.dp50) {
                                            activity.onBackPressed()
                                        } else {
                                            startAnimator(
                                                activity.findViewById<FrameLayout>(R.id.root),
                                                "translationY",
                                                100,
                                                activity.findViewById<FrameLayout>(R.id.root).translationY,
                                                0f
                                            )
                                            startAnimator(
                                                activity.findViewById<FrameLayout>(R.id.root),
                                                "translationX",
                                                100,
                                                activity.findViewById<FrameLayout>(R.id.root).translationX,
                                                0f
                                            )
                                            startAnimator(
                                                activity.findViewById<FrameLayout>(R.id.root),
                                                "scaleX",
                                                100,
                                                activity.findViewById<FrameLayout>(R.id.root).scaleX,
                                                1f
                                            )
                                            startAnimator(
                                                activity.findViewById<FrameLayout>(R.id.root),
                                                "scaleY",
                                                100,
                                                activity.findViewById<FrameLayout>(R.id.root).scaleY,
                                                1f
                                            )
                                            activity.findViewById<FrameLayout>(R.id.flLayoutRoot).setShow(true)
                                            activity.findViewById<FrameLayout>(R.id.root)
                                                .setBackgroundColor("#000000".toColor())
                                        }
                                    }
                                }
                                MotionEvent.ACTION_MOVE ->{
                                    // once a move was judged not to be a downward drag, it stays that way
                                    if (activity.finishAnimatored != false) {
                                        // A move becomes a close drag when the finger is below its
                                        // start and the vertical travel exceeds the horizontal,
                                        // e.g. 300 down against 40 across. Once true it stays
                                        // true. The root then follows the finger and shrinks by
                                        // the vertical share of the display height: 500 of a 2000
                                        // displayHeight gives a scale of 0.75.
                                        if (activity.finishAnimatored == true || (event.rawY > activity.vpY && abs(activity.vpX - event.rawX) < event.rawY - activity.vpY)) {
                                            activity.finishAnimatored = true
                                            activity.findViewById<FrameLayout>(R.id.root).translationY =
                                                event.rawY - activity.vpY
                                            activity.findViewById<FrameLayout>(R.id.root).translationX =
                                                event.rawX - activity.vpX
                                            val ratio = 1 - abs(event.rawY - activity.vpY)/activity.displayHeight
                                            activity.findViewById<FrameLayout>(R.id.root).scaleX = ratio
                                            activity.findViewById<FrameLayout>(R.id.root).scaleY = ratio
                                        } else if (event.rawY != activity.vpY || abs(activity.vpX - event.rawX) != event.rawY - activity.vpY) {
                                            activity.finishAnimatored = false
                                        }
                                        if (activity.finishAnimatored == true) {
                                            // During a close drag the overlay is hidden and the
                                            // root background turns transparent, so the shrinking
                                            // frame no longer sits on black.
                                            activity.findViewById<FrameLayout>(R.id.flLayoutRoot).setShow(false)
                                            activity.findViewById<FrameLayout>(R.id.root)
                                                .setBackgroundColor(R.color.transparent.toColor())
                                        }
                                    }
                                }
                            }
                        }
                        (photoView.iPhotoViewImplementation as View.OnTouchListener).onTouch(v,event)
                        // Every event has already been handed to PhotoView's own touch
                        // implementation, so pinch zoom and pan keep working. Returning true
                        // consumes the event here.
                        return true
                    }
                })
                root.addView(photoView)
                container.addView(root)
                return root
            }
        }
        // For a missing media entry an empty View is still added and returned, so the pager gets a
        // page object for every position.
        return View(container.context).apply { container.addView(this) }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Every page is a single View added to the container, so removing it is the whole
        // teardown.
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE tells ViewPager that no existing page keeps its place, so
        // notifyDataSetChanged destroys every page and instantiates it again.
        return POSITION_NONE
    }
}
