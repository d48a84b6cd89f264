/*
 * setData is the entry point: it stores the feed and the adapter's flags, then binds every view.
 * dumpFeedInfo and the like result read the feed field, so they need setData to have run first.
 * The adapter is kept only when it is a NearbyListAdaper; with any other adapter, isNear and
 * isAtten stay false and the follow button stays hidden. Media binding shows either the video
 * cover or a photo grid, never both. A photo tap passes the feed to ActivePhotosActivity through
 * its static fields and the intent extras. A like changes the feed only after the server answers
 * true.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.util.Pair
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.nearby.NearbyListAdaper
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.module.ninegrid.ImageInfo
import com.zalrorel.winkchat.module.ninegrid.NineGridViewWrapper
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A feed as the lists show it, and at the head of its detail screen: the author (the avatar opens
 * the profile), the text, the photos in a grid or the video cover (both open the full-screen
 * viewer), likes and comments. Taps on share, more, follow and the live badge go to
 * onItemClickListener with the feed and its index in the list. A like is sent at once and posted
 * on RxBus2 under positionTag, so the other lists follow it.
 */
open class NearbyListViewHolder(
    val context: Context,
    itemView: View,
    val onItemClickListener: OnBindingItemClickListenerNew,
    val positionTag: String = "",
    val isShowDistance: Boolean = true
) : RecyclerView.ViewHolder(itemView) {
    /** Set by the detail screen, whose head this row is: a tap on it then opens nothing more. */
    var isDetailActivity = false
    /**
     * Kept from setData so that openViewer can read its head list and work out the row's index.
     */
    var mAdapter: NearbyListAdaper<*>? = null
    var isNear = false
    var isAtten = false
    /**
     * Reading this before the first setData throws. Each rebind replaces it, and the like result's
     * identity check relies on that.
     */
    lateinit var feed: Feed

    /**
     * Rows are recycled, so every call sets each view again, including hiding views that a
     * previous feed showed.
     */
    open fun setData(msgList: List<Feed>, position: Int, adapter: LtAdapter<*>?) {
        val feed = msgList[position]
        this.feed = feed
        // A safe cast: any other adapter, or null, leaves mAdapter null.
        mAdapter = adapter as? NearbyListAdaper<*>
        isNear = mAdapter?.isNear ?: false
        isAtten = mAdapter?.isAtten ?: false
        val user = feed.user
        itemView.findViewById<ImageView>(R.id.nearby_head_img).run {
            // A missing user or photo passes a null url to loadUrl.
            loadUrl(user?.photo?.small_url, circle = true)
            setOnClickListener { context.startActivity(UserInfoActivity.Builder().setAccount(feed.user_id).build(context)) }
        }
        itemView.findViewById<TextView>(R.id.nearby_name).text = user?.name
        // The follow button is offered on the recommended feeds of the following tab.
        itemView.findViewById<TextView>(R.id.tv_gz).run {
            // Beyond the recommend flag, the author must be known and must not be the signed-in
            // user; in every other case the button is hidden.
            if (mAdapter?.isRecommend == true && user != null && !UserManager.getInstance().isMe(feed.user_id)) {
                FollowUtil.viewState1(this, user.follow_state)
            } else {
                setShow(false)
            }
        }
        // A null user or roomid counts as 0, so the badge shows only for a positive room id.
        itemView.findViewById<View>(R.id.room_item).setShow((user?.roomid ?: 0) > 0)
        itemView.findViewById<TextView>(R.id.nearby_content).run {
            text = feed.text
            setShow(!feed.text.isNullOrEmpty())
        }
        bindMedia(feed)
        bindLike(feed)
        itemView.findViewById<TextView>(R.id.nearby_comment_tv).run {
            // Zero comments leaves the count blank instead of showing 0.
            text = if (feed.comments > 0) feed.comments.toString() else ""
            // In the detail screen this tap does nothing; anywhere else it opens the detail with
            // the comment input ready.
            setOnClickListener { if (isDumpInfo()) dumpFeedInfo(true) }
        }
        // These four views share one listener, and the receiver tells them apart by the view it
        // gets.
        for (id in intArrayOf(R.id.tv_gz, R.id.room_item, R.id.nearby_item_more, R.id.nearby_share)) {
            // position is captured as the index that setData received for this bind.
            itemView.findViewById<View>(id).setOnClickListener { onItemClickListener.onClicked(it, feed, position) }
        }
    }

    private fun bindMedia(feed: Feed) {
        val video = itemView.findViewById<ImageView>(R.id.feed_active_video_img)
        // Hidden when the feed has no video, so a recycled row drops the previous feed's cover.
        video.setShow(feed.video != null)
        if (feed.video != null) {
            video.loadUrl(feed.video.cover?.small_url)
            video.setOnClickListener(NearbyVideoClickListener(video, 0, 1000, this, feed))
        }
        val grid = itemView.findViewById<GridLayout>(R.id.nearby_photo_grid)
        // Clearing old children first keeps a recycled row from stacking the previous feed's
        // photos.
        grid.removeAllViews()
        // A feed with a video shows no photos, even when it has medias.
        val medias = if (feed.video == null) feed.medias.orEmpty() else emptyList()
        grid.setShow(medias.isNotEmpty())
        // One photo is drawn as a 200dp square, and two or more as 100dp squares each.
        val size = ScreenUtil.dip2px(context, if (medias.size == 1) 200f else 100f)
        medias.forEachIndexed { index, media ->
            val photo = NineGridViewWrapper(context)
            photo.setInfo(ImageInfo().apply {
                mid = media.id
                isPrivate = media.isPrivate
                locked = media.locked
                uid = feed.user_id
            })
            photo.scaleType = ImageView.ScaleType.CENTER_CROP
            photo.layoutParams = GridLayout.LayoutParams().apply {
                width = size
                height = size
                setMargins(0, 0, 8, 8)
            }
            photo.loadUrl(media.photo?.small_url)
            // index is the photo's place in medias, which is where the viewer opens.
            photo.setOnClickListener { openViewer(photo, feed, index) }
            grid.addView(photo)
        }
    }

    /**
     * Opens the viewer at the photo index, with this row's place in the list (a head view shifts
     * it by one) so the viewer's changes come back to it.
     */
    private fun openViewer(view: View, feed: Feed, index: Int) {
        if (!isDetailActivity) {
            // A non-empty head list means one head row sits above the feeds, so layoutPosition 3
            // becomes feed index 2.
            val heads = if (mAdapter?.headList.isNullOrEmpty()) 0 else 1
            // This is skipped in the detail screen, where ActivePhotosActivity.position keeps
            // whatever value it held before.
            ActivePhotosActivity.position = layoutPosition - heads
        }
        // outBean is a single shared field, so the viewer opened last decides which feed it holds.
        ActivePhotosActivity.outBean = feed
        // With no current activity nothing opens, although position and outBean have already been
        // set.
        val activity = AppManager.getAppManager().currentActivity() ?: return
        val intent = Intent(activity, ActivePhotosActivity::class.java)
            .putExtra("bean", feed).putExtra("index", index)
            .putExtra("isNear", isNear).putExtra("isAtten", isAtten)
            .putExtra("aspectRatio", view.height.toFloat() / view.width)
        // The tapped photo is shared under the name photo for the transition into the viewer.
        ActivityCompat.startActivity(
            activity, intent,
            ActivityOptions.makeSceneTransitionAnimation(activity, Pair.create(view, "photo")).toBundle()
        )
    }

    private fun bindLike(feed: Feed) {
        val icon = itemView.findViewById<ImageView>(R.id.nearby_like_iv)
        val count = itemView.findViewById<TextView>(R.id.nearby_like_tv)
        // The icon reflects the feed's liked state as stored, not a pending request.
        icon.setImageResource(if (feed.liked) R.mipmap.icon_zan_s1 else R.mipmap.icon_zan_u1)
        count.text = if (feed.likes > 0) feed.likes.toString() else ""
        val like = View.OnClickListener {
            val activity = AppManager.getAppManager().currentActivity() ?: return@OnClickListener
            // Any state other than LOGINED stops the tap here, before a request is built.
            if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first != UserManager.LoginState.LOGINED) return@OnClickListener
            // The current liked state picks the call: a liked feed sends an unlike.
            val request = PostRequest.getPostRequest()
            (if (feed.liked) request.feedUnLike(feed.id) else request.feedLike(feed.id))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(context as? INetObserver) {
                    override fun onSuccess(result: Boolean) {
                        // A false result leaves the feed, the icon and the count unchanged.
                        if (!result) return
                        feed.liked = !feed.liked
                        // The count never drops below 0: likes 0 and an unlike give 0, and likes 4
                        // and a like give 5.
                        feed.likes = maxOf(0, feed.likes + if (feed.liked) 1 else -1)
                        // After recycling, the row may show another feed; the identity check
                        // redraws only if it still shows this one.
                        if (this@NearbyListViewHolder.feed === feed) bindLike(feed)
                        // This is posted even when the row was rebound, with the feed id, this
                        // holder's positionTag and the new state.
                        RxBus2.getInstance().post(RxZanBean(feed.id, positionTag, feed.liked))
                    }
                })
        }
        icon.setOnClickListener(like)
        // The icon and the count share one listener, so either one toggles the like.
        count.setOnClickListener(like)
    }

    /**
     * Whether a tap on the row opens its detail screen: everywhere but in that screen.
     */
    fun isDumpInfo() = !isDetailActivity

    /**
     * Opens the feed's detail screen; with showInput, ready to write a comment.
     */
    fun dumpFeedInfo(showInput: Boolean) {
        // The whole feed goes as the data extra, taken from the field that setData last set.
        context.startActivity(
            Intent(context, DynamicDetailActivity::class.java).putExtra("data", feed).putExtra("showInput", showInput)
        )
    }
}
