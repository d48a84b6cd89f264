/*
 * Binds a list of users to full-height swipe cards, each showing a large photo, a strip of three
 * thumbnails, a counter, profile text, tags and action buttons. Every clickable view reports to
 * the one OnBindingItemClickListener along with the card's user. The photo being shown is stored
 * in each User's photoPosition, not in the adapter. onBindViewHolder draws a card from that index,
 * while leftOrRight moves it and refreshCurrShowPhoto redraws from it without a full rebind.
 * Private photos that are locked are blurred and show an unlock overlay, and the next large photo
 * is preloaded at itemWidth by itemHeight.
 */
package com.zalrorel.winkchat.view.swipecard

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Vibrator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.BlurTransformation
import com.zalrorel.winkchat.utils.CityUtils
import com.zalrorel.winkchat.utils.CountryUtils
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.XzUtil
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.loadGif
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.user.VIPActivity

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MeetAdapter(
    var activity: Activity, var mData: ArrayList<User>?,
    var context: Context,private val onItemClickListener: OnBindingItemClickListener
) : RecyclerView.Adapter<MeetAdapter.UniversalViewHolder>() {
    /**
     * Thumbnail backgrounds: selectDrawable marks the thumbnail whose media index equals
     * user.photoPosition, and noSelectDrawable goes on the other visible thumbnails.
     */
    val noSelectDrawable = ShapeAndSelectUtil.createShape(activity, "#888888-4")
    val selectDrawable = ShapeAndSelectUtil.createShape(activity, "#ffffff-4")
    /**
     * Blur options shared by every large-photo load of a locked private photo, in binding,
     * refreshing and paging alike.
     */
    var requestOptions = RequestOptions.bitmapTransform(BlurTransformation(25f, 0.5f))


    /**
     * Card height is the current activity's display height, minus the dp159 dimension, plus the
     * status bar height. It is computed once when the adapter is built and applied to every bound
     * item and every preload.
     */
    private var itemHeight =
        (AppManager.getAppManager().currentActivity() ?: context.getActivity())
            .windowManager.defaultDisplay.height - context.resources.getDimension(R.dimen.dp159).toInt() +
                StatusBarUtil.getStatusBarHeight()

    /**
     * Width used as the preload target size. It starts from a dimension resource and is later
     * replaced by setWidth or by the measured image width in leftOrRight.
     */
    private var itemWidth = context.resources.getDimension(R.dimen.dp335).toInt()

    /**
     * Overrides the width passed to later preload calls; views that are already bound are not
     * resized.
     */
    fun setWidth(w: Int) {

        itemWidth = w
    }
    /**
     * New holders start with the like/dislike icon hidden and activeNum reset to 0 through
     * showIcon(0).
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UniversalViewHolder {
        "MeetAdapter.onCreateViewHolder 47 : ".e()
        return UniversalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_meet_user, parent, false)).also {
            it.showIcon(0)
        }
    }

    /**
     * Redraws every part of the card from the user at this position. Recycled holders may carry
     * another user's state, so each view's visibility and content is set here explicitly.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: UniversalViewHolder, position: Int) {
        "MeetAdapter.onBindViewHolder 53 : ${position}".e()
        // Makes the card visible again in case the holder's item view was hidden while it was used
        // before.
        holder.itemView.visibility = View.VISIBLE
        holder.itemView.setTheHeight(itemHeight)
        // The coin price is prefixed to the unlock label only when the config holds a value;
        // otherwise the label keeps whatever text it already had.
        Config.getConfig()?.result?.media?.coin1?.let {
            holder.tvCoinUnlock.text = "$it" + activity.getString(R.string.App_UnlockWithCoin)
        }
        mData?.getOrNull(position)?.let { user ->  //accesses items with safety
            if(user.roomid > 0){
                holder.bigAlertRound.visibility = View.VISIBLE
                holder.roomItem.visibility = View.VISIBLE
            }else{
                holder.bigAlertRound.visibility = View.INVISIBLE
                holder.roomItem.visibility = View.INVISIBLE
            }
            holder.yinboView.loadGif(R.mipmap.home_recomment_room)

            val constellation = XzUtil.getXzString(user.constellation)

            // Builds text such as "Male / 25<age unit> / <sign>". A gender of 1 counts as male and
            // any other value as female, and the sign part with its separator is dropped when
            // XzUtil returns an empty string.
            holder.tvAge.text = StringBuilder().apply {
                append(if (user.gender == 1)activity.getString(R.string.EditProfile_GenderMale) else activity.getString(R.string.EditProfile_GenderFemale))
                append(" / ")
                append(user.age)
                append(activity.getString(R.string.UserInfo_Age))
                if (!TextUtils.isEmpty(constellation)) {
                    append(" / ")
                    append(constellation)
                }
            }
            holder.tvName.text = user.name
            // The if-expression sets the VIP level image as a side effect and yields the
            // visibility flag, so the icon is shown only for VIP users.
            holder.ivVip.setShow(
                if (user.vip) {
                    holder.ivVip.setImageResource(VIPActivity.getVipRes(user.viplvl))
                    true
                } else {
                    false
                }
            )
            // Picks the centre of a three-thumbnail window (indices c-1, c, c+1) that stays inside
            // the media list. With 5 photos: photoPosition 0 gives c=1 and shows 0,1,2;
            // photoPosition 2 gives 1,2,3; photoPosition 4 gives c=4, then 4+1 equals 5 so c drops
            // to 3 and shows 2,3,4.
            var photoPosition = if (user.photoPosition == 0) user.photoPosition + 1 else user.photoPosition
            if (photoPosition + 1 == user.medias.nullSize()) {
                photoPosition--
            }
            // Left thumbnail. Locked private photos are blurred after a centre crop and rounded
            // corners; the rest go through loadUrlNew. The inner let returns Unit when a photo
            // exists and the safe call yields null when it does not, so the trailing let shows the
            // view only when a photo exists at that index.
            user.medias?.getOrNull(photoPosition - 1)?.let { photo ->
                if (photo.isPrivate && photo.locked) {
                    Glide.with(context)
                        .load(photo.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation(2.dp().toInt(), 0),
                                    BlurTransformation(10f, 0.7f)
                                )
                            )
                        )
                        .into(holder.iv1)
                } else {
                    holder.iv1.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                }
                // The left slot holds the current photo only when photoPosition is 0, since the
                // window is otherwise centred on or past it.
                holder.iv1.background = if (user.photoPosition == 0) selectDrawable else noSelectDrawable
            }.let {
                holder.iv1.setShow(it != null)
            }
            user.medias?.getOrNull(photoPosition)?.let { photo ->
                if (photo.isPrivate && photo.locked) {
                    Glide.with(context)
                        .load(photo.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation(2.dp().toInt(), 0),
                                    BlurTransformation(10f, 0.7f)
                                )
                            )
                        )
                        .into(holder.iv2)
                } else {
                    holder.iv2.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                }
                // The middle slot holds the current photo unless photoPosition is the first index
                // (left slot) or the last index (right slot).
                holder.iv2.background =
                    if (user.photoPosition == 0 || user.photoPosition + 1 == user.medias.nullSize()) noSelectDrawable else selectDrawable
            }.let {
                holder.iv2.setShow(it != null)
            }
            user.medias?.getOrNull(photoPosition + 1)?.let { photo ->
                if (photo.isPrivate && photo.locked) {
                    Glide.with(context)
                        .load(photo.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation(2.dp().toInt(), 0),
                                    BlurTransformation(10f, 0.7f)
                                )
                            )
                        )
                        .into(holder.iv3)
                } else {
                    holder.iv3.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                }
                // The right slot is highlighted only when the current photo is the last one, which
                // is when the window was shifted back.
                holder.iv3.background =
                    if (user.photoPosition + 1 == user.medias.nullSize()) selectDrawable else noSelectDrawable
            }.let {
                holder.iv3.setShow(it != null)
            }
            // Counter is 1-based, e.g. photoPosition 2 of 5 media shows "3/5"; with no media it
            // reads "1/0".
            holder.tvNumber.text = "${user.photoPosition + 1}/${user.medias.nullSize()}"
            // All these views route to the same listener with the bound user; the listener tells
            // them apart by the clicked view.
            holder.iv1.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.iv2.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.iv3.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.tvAge.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.info.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }

            holder.tvName.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.ivVip.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.ivGift.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.vClick.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.ivMsg.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.ivAdd.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.vClick2.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.tvVipUnlock.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.tvCoinUnlock.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }
            holder.roomItem.setOnClickListener {
                onItemClickListener.onClicked(it, user)
            }

            //加载主图
            if (user.medias.nullSize() > 0) {
                user.medias!![user.photoPosition].let {
                    if (it.isPrivate && it.locked) {
                        Glide.with(context)
                            .load(it.photo.big_url)
                            .error(R.drawable.nim_default_img_failed)
                            .apply(requestOptions)
                            .into(holder.recy_item_im)
                        // The unlock overlay appears only over a blurred locked photo and is
                        // hidden for anything else.
                        holder.unLockView.visibility = View.VISIBLE
                    } else {
                        holder.recy_item_im.loadUrl(it.photo.big_url)
                        holder.unLockView.visibility = View.INVISIBLE
                    }
                }
            } else {
                // With no media, a plain colour resource fills the image, and the avatar icon is
                // the error fallback.
                val options = RequestOptions()
                    .error(R.mipmap.icon_touxiang)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                Glide.with(context)
                    .load(R.color.main_color_c5c5c5).apply(options)
                    .into(holder.recy_item_im)
            }
            // A null or empty country code is treated as "CN".
            val cc: String = user.cc.let {
                if (it == null || it.isEmpty()) "CN" else it
            }

            // The city name is appended only when the code is "CN"; other countries show the
            // country text alone.
            val location = StringBuilder()
                .append(CountryUtils.getCountryText(context, cc))
                .append(if ("CN" == cc) " " + CityUtils.getCityName(context, user.city) else "")
                .toString()

            // A non-empty virtual_distance from the user is shown as it is, in place of the
            // formatted numeric distance.
            val distance = if (TextUtils.isEmpty(user.virtual_distance)){
                StringUtil.formatDistance(user.distance)
            }else{
                user.virtual_distance
            }
            // Shows the online label when online, otherwise the formatted od value.
            val time = if (user.online) context.getString(R.string.Chat_Online) else StringUtil.formatTime(user.od)
            // Joins distance, location and time with two spaces each, skipping empty parts, e.g.
            // "3km  China Beijing  Online".
            holder.info.text = StringBuilder().apply {
                if (distance.isNullOrEmpty().not()) {
                    append(distance)
                    append("  ")
                }
                if (location.isNullOrEmpty().not()) {
                    append(location)
                    append("  ")
                }
                append(time)
            }
            // Exactly five label views exist, so at most the first five tags are shown. Remaining
            // labels are GONE so a recycled card does not show another user's tags.
            if (user.tags.nullSize() > 0) {
                (0..4).forEach { i ->
                    if (i < user.tags!!.size) {
                        val word = user.tags!![i].word
                        holder.labels[i].visibility = View.VISIBLE
                        holder.labels[i].text = word
                    } else holder.labels[i].visibility = View.GONE
                }
            } else {
                (0..4).forEach { i ->
                    holder.labels[i].visibility = View.GONE
                }
            }
            //提前加载下一张图
            if (user.photoPosition + 1 < user.medias.nullSize()) {
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                val url = user.medias!![user.photoPosition + 1].photo.big_url
                Glide.with(holder.recy_item_im.context).load(url).apply(options).preload(itemWidth, itemHeight)
            }
            // The add button is hidden only when the user is logged in and follow_state counts as
            // already following; logged-out users always see it.
            holder.ivAdd.setShow(!(UserManager.getInstance().loginState == UserManager.LoginState.LOGINED && FollowUtil.isFollow(user.follow_state)))
        }
    }

    /**
     * Passes the given activity, the current list and this adapter to MeetUtil.onResume.
     */
    fun onResume(activity: Activity?){
        MeetUtil.onResume(activity,mData,this)
    }

    /**
     * Redraws the large photo, thumbnail strip and counter of a bound card from its user's current
     * photoPosition, leaving the profile text untouched. It does nothing for other holder types or
     * for a position outside the list, such as NO_POSITION (-1).
     */
    fun refreshCurrShowPhoto(h : RecyclerView.ViewHolder) {
        if(h !is MeetAdapter.UniversalViewHolder)
            return
        val adapterPos = h.adapterPosition
        if (mData == null || adapterPos < 0 || mData!!.size <= adapterPos)
            return
        var position = adapterPos

        val user = mData!![position] ?: return
        user.let {
            // Unlike binding, there is no empty-media check here: medias must be non-null and
            // photoPosition must be a valid index.
            if (user.medias!![user.photoPosition].isPrivate && user.medias!![user.photoPosition].locked) {
                // The image's current drawable stays as the placeholder, so the card keeps its
                // picture while the blurred version loads.
                Glide.with(context).load(user.medias!![user.photoPosition].photo.big_url)
                    .placeholder(h.recy_item_im.drawable)
                    .error(R.drawable.nim_default_img_failed)
                    .apply(requestOptions)
                    .into(h.recy_item_im)

                h.unLockView.visibility = View.VISIBLE
            } else {
                h.recy_item_im.loadUrlNew(user.medias!![user.photoPosition].photo.big_url)
                h.unLockView.visibility = View.INVISIBLE
            }

            //加载底下照片按钮
            var photoPosition =
                if (user.photoPosition == 0) user.photoPosition + 1 else user.photoPosition

            if (photoPosition + 1 == user.medias.nullSize()) {
                photoPosition--
            }
            user.medias?.getOrNull(photoPosition - 1)?.let { photo ->
                if (photo.isPrivate && photo.locked) {
                    Glide.with(context)
                        .load(photo.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation(2.dp().toInt(), 0),
                                    BlurTransformation(10f, 0.7f)
                                )
                            )
                        )
                        .into(h.iv1)
                } else {
                    h.iv1.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                }
                h.iv1.background = if (user.photoPosition == 0) selectDrawable else noSelectDrawable
            }.let {
                h.iv1.setShow(it != null)
            }
            user.medias?.getOrNull(photoPosition)?.let { photo ->
                h.iv2.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                if (photo.isPrivate && photo.locked) {
                    Glide.with(context)
                        .load(photo.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation(2.dp().toInt(), 0),
                                    BlurTransformation(10f, 0.7f)
                                )
                            )
                        )
                        .into(h.iv2)
                } else {
                    h.iv2.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                }
                h.iv2.background =
                    if (user.photoPosition == 0 || user.photoPosition + 1 == user.medias.nullSize()) noSelectDrawable else selectDrawable
            }.let {
                h.iv2.setShow(it != null)
            }
            user.medias?.getOrNull(photoPosition + 1)?.let { photo ->
                if (photo.isPrivate && photo.locked) {
                    Glide.with(context)
                        .load(photo.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation(2.dp().toInt(), 0),
                                    BlurTransformation(10f, 0.7f)
                                )
                            )
                        )
                        .into(h.iv3)
                } else {
                    h.iv3.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                }
                h.iv3.background =
                    if (user.photoPosition + 1 == user.medias.nullSize()) selectDrawable else noSelectDrawable
            }.let {
                h.iv3.setShow(it != null)
            }
            // Keeps the counter in step with the redrawn photo, e.g. "2/4".
            h.tvNumber.text = "${user.photoPosition + 1}/${user.medias.nullSize()}"
        }
    }

    /**
     * Pages the shown photo on a card: lor true moves to the previous photo and false moves to the
     * next. It updates user.photoPosition in place, so later binds and refreshes of that user
     * start from the new photo.
     */
    fun leftOrRight(lor: Boolean, h : RecyclerView.ViewHolder) {
        if(h !is MeetAdapter.UniversalViewHolder)
            return
        val adapterPos = h.adapterPosition
        if (mData == null || mData!!.size <= adapterPos)
            return
        var position = adapterPos
        val user = mData!![position] ?: return
        user.let {
            if (lor) {
                // At either end the device vibrates for 30 ms, and return@let leaves the whole
                // block, so the strip and counter are not redrawn.
                if (user.photoPosition == 0) {
                    (h.itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(30)
                    return@let
                }
                user.photoPosition -= 1
                if (user.medias!![user.photoPosition].isPrivate && user.medias!![user.photoPosition].locked) {
                    Glide.with(context).load(user.medias!![user.photoPosition].photo.big_url)
                        .error(R.drawable.nim_default_img_failed)
                        .apply(requestOptions)
                        .into(h.recy_item_im)
                    h.unLockView.visibility = View.VISIBLE
                } else {
                    h.recy_item_im.loadUrlNew(user.medias!![user.photoPosition].photo.big_url)
                    h.unLockView.visibility = View.INVISIBLE
                }
            } else {
                // The last valid index is size - 1. With no media, nullSize() - 1 is -1, so paging
                // forward stops at once.
                if (user.photoPosition >= user.medias.nullSize() - 1) {
                    (h.itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(30)
                    return@let
                }
                user.photoPosition += 1

                // Loads the next large photo with the avatar fallback at card size. The lock check
                // below then decides the final image and the overlay.
                h.recy_item_im.loadUrl(user.medias!![user.photoPosition].photo.big_url,
                    R.mipmap.icon_touxiang,false,itemWidth,itemHeight)
                if (user.medias!![user.photoPosition].isPrivate && user.medias!![user.photoPosition].locked) {
                    Glide.with(context).load(user.medias!![user.photoPosition].photo.big_url)
                        .error(R.drawable.nim_default_img_failed)
                        .apply(requestOptions)
                        .into(h.recy_item_im)

                    h.unLockView.visibility = View.VISIBLE
                } else {
                    h.recy_item_im.loadUrlNew(user.medias!![user.photoPosition].photo.big_url)
                    h.unLockView.visibility = View.INVISIBLE
                }
                // Preloads the photo after the new one only if one exists, e.g. at photoPosition 3
                // of 5 it preloads index 4.
                if (user.photoPosition < user.medias.nullSize() - 1) {
                    val options = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    val url = user.medias!![user.photoPosition + 1].photo.big_url
                    Glide.with(h.recy_item_im.context).load(url)
                        .apply(options)
                        .preload(itemWidth, itemHeight)
                    // itemWidth changes only after this preload, so the measured width of the
                    // image view applies to later preloads and not to this one.
                    itemWidth = h.recy_item_im.width
                }
            }
            // Same window computation as in binding, run after photoPosition has changed, so the
            // highlight follows the move.
            var photoPosition = if (user.photoPosition == 0) user.photoPosition + 1 else user.photoPosition
            if (photoPosition + 1 == user.medias.nullSize()) {
                photoPosition--
            }
            //加载底下照片按钮
            user.medias?.getOrNull(photoPosition - 1)?.let { photo ->
                if (photo.isPrivate && photo.locked) {
                    Glide.with(context)
                        .load(photo.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation(2.dp().toInt(), 0),
                                    BlurTransformation(10f, 0.7f)
                                )
                            )
                        )
                        .into(h.iv1)
                } else {
                    h.iv1.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                }
                h.iv1.background = if (user.photoPosition == 0) selectDrawable else noSelectDrawable
            }.let {
                h.iv1.setShow(it != null)
            }
            user.medias?.getOrNull(photoPosition)?.let { photo ->
                h.iv2.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                if (photo.isPrivate && photo.locked) {
                    Glide.with(context)
                        .load(photo.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation(2.dp().toInt(), 0),
                                    BlurTransformation(10f, 0.7f)
                                )
                            )
                        )
                        .into(h.iv2)
                } else {
                    h.iv2.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                }
                h.iv2.background =
                    if (user.photoPosition == 0 || user.photoPosition + 1 == user.medias.nullSize()) noSelectDrawable else selectDrawable
            }.let {
                h.iv2.setShow(it != null)
            }
            user.medias?.getOrNull(photoPosition + 1)?.let { photo ->
                if (photo.isPrivate && photo.locked) {
                    Glide.with(context)
                        .load(photo.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation(2.dp().toInt(), 0),
                                    BlurTransformation(10f, 0.7f)
                                )
                            )
                        )
                        .into(h.iv3)
                } else {
                    h.iv3.loadUrlNew(photo.photo.small_url, false, "4",0,true)
                }
                h.iv3.background =
                    if (user.photoPosition + 1 == user.medias.nullSize()) selectDrawable else noSelectDrawable
            }.let {
                h.iv3.setShow(it != null)
            }
            // Counter reflects the new position, e.g. moving forward from 2 of 5 shows "4/5".
            h.tvNumber.text = "${user.photoPosition + 1}/${user.medias.nullSize()}"
        }

    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    /**
     * Looks up every view of item_meet_user once per holder. Being inner, it can reach adapter
     * state, and it also tracks which like/dislike icon is showing.
     */
    inner class UniversalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvAge: TextView = itemView.findViewById(R.id.tvAge)
        var tvNumber: TextView = itemView.findViewById(R.id.tvNumber)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var iv1: ImageView = itemView.findViewById(R.id.iv1)
        var iv2: ImageView = itemView.findViewById(R.id.iv2)
        var iv3: ImageView = itemView.findViewById(R.id.iv3)
        var ivVip: ImageView = itemView.findViewById(R.id.ivVip)
        var ivGift: ImageView = itemView.findViewById(R.id.ivGift)
        var vClick2: View = itemView.findViewById(R.id.vClick2)
        var vClick: View = itemView.findViewById(R.id.vClick)
        /**
         * The large card image. Binding, refreshing and paging all load into it.
         */
        var recy_item_im: ImageView = view.findViewById(R.id.ivBackground)
        /**
         * Five tag views, matching the fixed 0..4 loops in onBindViewHolder.
         */
        var labels: List<TextView> = listOf(
            view.findViewById(R.id.tvTag1),
            view.findViewById(R.id.tvTag2),
            view.findViewById(R.id.tvTag3),
            view.findViewById(R.id.tvTag4),
            view.findViewById(R.id.tvTag5)
        ) //标签
        var ivReport: ImageView = view.findViewById(R.id.ivReport) //举报
        /**
         * Looks up the same tvAge id as tvAge, so both fields refer to one view.
         */
        var recy_item_age: TextView = view.findViewById(R.id.tvAge)
        var ivMsg: ImageView = view.findViewById(R.id.ivMsg) //聊天
        var ivAdd: ImageView = view.findViewById(R.id.ivAdd) //加号
        var ivIconLike: ImageView = view.findViewById(R.id.ivIcon) //likeicon
        var info: TextView = view.findViewById(R.id.other_info) //信息
        /**
         * Overlay shown while the large photo is a blurred locked private photo.
         */
        var unLockView: View = view.findViewById(R.id.unlockView) //上锁

        var tvCoinUnlock: TextView = view.findViewById(R.id.tvCoinUnlock) //金币开锁
        var tvVipUnlock: TextView = view.findViewById(R.id.tvVipUnlock) //vip开锁
        var roomItem: View = itemView.findViewById(R.id.room_item) //房间
        var yinboView: ImageView = itemView.findViewById(R.id.room_gif)
        var bigAlertRound: View = itemView.findViewById(R.id.big_alert)

        /**
         * The like/dislike icon starts hidden until showIcon selects one.
         */
        init {
            ivIconLike.visibility = View.GONE
        }

        /*
        index
        0 hides the icon
        1 shows the dislike icon
        2 shows the like icon
        negative hides the icon
         */
        var activeNum = 0

        /**
         * Index 1 or 2 swaps the icon image and applies aq as its alpha; aq must be non-null then
         * or the assertion throws. Any index above 2 changes nothing. JvmOverloads also gives Java
         * callers a showIcon(int) that passes 0f.
         */
        @JvmOverloads
        fun showIcon(index: Int, aq: Float? = 0f) {
            if (index == 0) {
                activeNum = 0
                ivIconLike.visibility = View.GONE
            } else if (index == 1) {
                activeNum = 1
                ivIconLike.visibility = View.VISIBLE
                ivIconLike.setImageResource(R.mipmap.img_dontlike)
                ivIconLike.alpha = aq!!
            } else if (index == 2) {
                activeNum = 2
                ivIconLike.visibility = View.VISIBLE
                ivIconLike.setImageResource(R.mipmap.img_like)
                ivIconLike.alpha = aq!!
            } else if (index < 0) {
                ivIconLike.visibility = View.GONE
            }
        }

    }
}
