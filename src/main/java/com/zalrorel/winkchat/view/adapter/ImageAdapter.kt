/*
 * Turns a list of album Media into banner pages for a profile carousel. Each page is either a
 * photo or video page or an empty-album page. getItemViewType chooses the layout, and
 * onCreateHolder inflates it. BannerViewHolder looks up only that layout's views, and onBindView
 * fills them in. When someone other than the owner views locked private media, the image is
 * blurred behind an overlay with coin and VIP unlock buttons. Page taps and unlock choices go to
 * itemClickCallBack, and the coin confirmation sheet is kept in the dialog field so its own button
 * can close it.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.BlurBitmapUtil
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.album.MyAlbumActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.youth.banner.adapter.BannerAdapter

/**
 * The datas list is passed to BannerAdapter as its data. isSelf decides whether private media is
 * covered and whether the empty page offers an upload button. isFromMyAlbum changes where that
 * upload button leads.
 */
class ImageAdapter(
    val datas: List<Media>,
    private var isSelf: Boolean = false,
    internal val isFromMyAlbum: Boolean = false
) :
    BannerAdapter<Media, ImageAdapter.BannerViewHolder>(datas) {

    /**
     * All clicks are passed on through a safe call, so while this is null, taps on pages and
     * unlock buttons have no effect.
     */
    var itemClickCallBack: AlbumItemClickCallBack? = null
    /**
     * Each coin-unlock tap overwrites this with the newly shown sheet, so the confirm button
     * dismisses the most recent one.
     */
    var dialog: Dialog? = null

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // A viewType of 0 inflates the empty layout, and any other value inflates the photo
        // layout. The same viewType is handed to the holder so its init looks up the ids that
        // exist in that layout.
        val holder = BannerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(if (viewType != 0) R.layout.album_photo else R.layout.album_empty_layout, null).apply {
                    // The view is inflated with a null parent, so the root's XML layout params are
                    // not applied. Setting MATCH_PARENT here makes each page fill the banner.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }, viewType
        )

        return holder
    }

    /**
     * Branches on the item's own type field: 0 is the empty placeholder, and anything else is
     * treated as a photo (1) or a video (2).
     */
    override fun onBindView(holder: BannerViewHolder, data: Media, position: Int, size: Int) {
        // type 0: empty placeholder, 1: photo, 2: video
        if (data.type != 0) {
            // For a video this shows the play button, but it is hidden again below when the item
            // is covered.
            holder?.ivStart?.visibility = if (data.type == 1) View.GONE else View.VISIBLE
            // Both flags must be set. Private media that is already unlocked is displayed
            // normally.
            val isSecret = data.isPrivate && data.locked
            if (!isSelf && isSecret) {
                // Type 1 loads the photo's big_url, and any other type loads the video cover's
                // big_url. The bitmap is center-cropped but never placed into ivPhoto.
                // onResourceReady only blurs it and uses it as the secretLayout background.
                Glide.with(getActivity(holder.view)).asBitmap().load(if (data.type == 1) data.photo?.big_url else data.video?.cover?.big_url)
                        .error(R.drawable.ic_default_color).skipMemoryCache(true)
                        .apply(RequestOptions.bitmapTransform(CenterCrop())).into(object : CustomViewTarget<ImageView, Bitmap>(holder.ivPhoto!!) {

                            // Left empty, so a clear does not reset the overlay's background.
                            override fun onResourceCleared(placeholder: Drawable?) {
                            }

                            // On failure the overlay keeps whatever background it already had.
                            override fun onLoadFailed(errorDrawable: Drawable?) {

                            }

                            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                holder.secretLayout?.let {
                                    it.background = BitmapDrawable(
                                        holder.itemView.resources,
                                        BlurBitmapUtil.blurBitmap(
                                            SampleApplicationLike.getApp(),
                                            bitmap,
                                            25f,
                                            0.1f
                                        )
                                    )
                                }
                            }
                        })
            } else {
                // Own media, or media that is not locked, is loaded straight into ivPhoto from the
                // same URL choice.
                holder.ivPhoto?.loadUrlNew(if (data.type == 1) data.photo?.big_url else data.video?.cover?.big_url)
            }
            if (!isSelf && isSecret) {
                holder.let {
                    it.secretLayout?.visibility = View.VISIBLE
                    // Overrides the earlier setting, so a locked video shows no play button and
                    // the unlock buttons are the only controls.
                    it.ivStart?.visibility = View.GONE
                    it.tvSecretTip?.text = toText(if (data.type == 2) R.string.UserInfo_PrivateVideoTip else R.string.UserInfo_PrivatePhotoTip)
                    // The configured coin price comes first, then the unlock label. For example, a
                    // coin1 of 50 gives "50" followed by that string.
                    it.tvCoinUnlock?.text = "${Config.getConfig().result.media.coin1}${toText(R.string.App_UnlockWithCoin)}"
                    it.tvCoinUnlock?.let { tvCoinUnlock ->
                        tvCoinUnlock.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                // A null view is reported, and the button itself is used in its
                                // place so the activity lookup still has a context.
                                val clickedView = v ?: run {
                                    uploadNullPointerException()
                                    tvCoinUnlock
                                }
                                // Only the LOGINED state continues. Any other state returned in
                                // first leaves this click with nothing more to do.
                                val ret = UserManager.getInstance()
                                    .judgeLoginAndShowDialog(getActivity(clickedView.context))
                                if (ret.first == UserManager.LoginState.LOGINED) {
                                    //dialog show
                                    dialog = DialogUtil.showBottomDialog(
                                        getActivity(clickedView.context),
                                        R.layout.coins_unlock_ablum_dialog_layout,
                                        object : InitView {
                                            override fun initView(view: View) {
                                                view.background = ShapeAndSelectUtil.createShape(getActivity(clickedView.context), "#ffffff-20,20,0,0")
                                                val tvCoinsNum = view.findViewById<TextView>(R.id.tvPayCoinNum)
                                                tvCoinsNum.text = "${Config.getConfig().result.media.coin1}"
                                                val tvRemainCoinsNum = view.findViewById<TextView>(R.id.tv_remain_coins_num)
                                                // The balance string is formatted with the current
                                                // user's coin count, which is null when no user info
                                                // is held.
                                                tvRemainCoinsNum.text = toText(R.string.UserInfo_Balance).format(UserManager.getInstance().getUserInfo()?.coin)
                                                val tvOK = view.findViewById<TextView>(R.id.tvUnlockOk)
                                                tvOK.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                                    override fun onPreventClick(v: View?) {
                                                        v?:uploadNullPointerException()
                                                        // Code 1 marks the coin path. The callback receives
                                                        // the bound Media, not its position.
                                                        itemClickCallBack?.unlock(1, data)
                                                        dialog?.dismiss()
                                                    }
                                                })

                                            }
                                        })
                                }
                            }
                        })
                    }
                    // The VIP path skips any confirmation sheet and calls unlock with code 0 as
                    // soon as the login check passes.
                    it.tvVipUnlock?.let { tvVipUnlock ->
                        tvVipUnlock.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                val clickedView = v ?: run {
                                    uploadNullPointerException()
                                    tvVipUnlock
                                }
                                val ret = UserManager.getInstance()
                                    .judgeLoginAndShowDialog(getActivity(clickedView.context))
                                if (ret.first == UserManager.LoginState.LOGINED) {
                                    itemClickCallBack?.unlock(0, data)
                                }
                            }
                        })
                    }
                }
            } else {
                // Holders are reused across pages, so the overlay must be hidden here. Otherwise a
                // page bound earlier as locked would leave its overlay showing.
                holder?.secretLayout?.visibility = View.GONE
                if (data.type == 2)
                    holder?.ivStart?.visibility = View.VISIBLE
            }
            // The bound position is captured, so itemClick reports which page was tapped.
            holder.view.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v?:uploadNullPointerException()
                    itemClickCallBack?.itemClick(position)
                }
            })
            // The same position with isPlayVideo true, which tells the callback that the play
            // button was pressed rather than the page.
            holder.ivStart?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v?:uploadNullPointerException()
                    itemClickCallBack?.itemClick(position, true)
                }
            })
        } else {
            // Only the owner gets the self-specific text and the upload button. For other viewers
            // both stay as the layout defines them.
            if (isSelf) {
                holder.tvEmptyText?.text = toText(R.string.UserInfo_SelfNoPhoto)
                holder.tvUploadPhoto?.let {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            v?:uploadNullPointerException()
                            // When the album screen opened this carousel, an open UserInfoActivity
                            // is finished instead of starting another MyAlbumActivity. A new album
                            // screen is started only if no such activity is found.
                            if (isFromMyAlbum) {
                                val act = AppManager.getAppManager()
                                    .findActivity(UserInfoActivity::class.java)
                                if (act != null) {
                                    act.finish()
                                    return
                                }
                            }
                            // Here it is the upload TextView from the enclosing let, so its
                            // context starts the activity.
                            it.context.startActivity(MyAlbumActivity.Builder().build(it.context))
                        }
                    })
                }
            }
            // The placeholder item's photo URL is cached on disk with every strategy. The blurred
            // bitmap becomes ivEmptyBg's background, while its image content is left untouched.
            Glide.with(holder.itemView.context).asBitmap().load(data.photo?.big_url).error(R.drawable.ic_default_color)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(CenterCrop()))
                    .into(object : CustomViewTarget<ImageView, Bitmap>(holder.ivEmptyBg!!) {
                        override fun onLoadFailed(errorDrawable: Drawable?) {

                        }

                        override fun onResourceCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            val drawble = BitmapDrawable(
                                holder.itemView.resources,
                                BlurBitmapUtil.blurBitmap(holder.itemView.context, bitmap, 25f, 0.1f)
                            )
                            holder.ivEmptyBg!!.background = drawble
                        }
                    })
        }
    }

    /**
     * Implemented by the screen that shows the banner, and set through itemClickCallBack.
     */
    interface AlbumItemClickCallBack {
        /**
         * 跳转大图
         */
        fun itemClick(index: Int, isPlayVideo: Boolean = false)

        /**
         * 解锁私密相册照片
         */
        fun unlock(type: Int, data: Media)
    }

    /**
     * Returns 0 only when the list holds exactly one item and that item has type 0. Every other
     * list, including an empty one, gives 1 for every position. For example, [type 0] gives 0,
     * while [type 0, type 1] gives 1 for both items.
     */
    override fun getItemViewType(position: Int): Int {
        if (datas.size == 1 && datas[0].type == 0) {
            return 0
        }
        return 1
    }

    /**
     * A type of 1 fills the photo-page fields, and any other value fills the three empty-page
     * fields. The fields for the other layout stay null, which is why onBindView reaches them
     * through ?. calls.
     */
    class BannerViewHolder(var view: View, var type: Int) : RecyclerView.ViewHolder(view) {
        var ivEmptyBg: ImageView? = null
        var tvEmptyText: TextView? = null
        var tvUploadPhoto: TextView? = null
        var ivStart: ImageView? = null//start
        var ivPhoto: ImageView? = null//album url
        var secretLayout: View? = null//私密layout
        var tvSecretLabel: TextView? = null//私密label
        var tvSecretTip: TextView? = null//私密tip
        var tvCoinUnlock: TextView? = null//金币解锁
        var tvVipUnlock: TextView? = null//vip解锁

        init {
            if (type != 1) {
                ivEmptyBg = view.findViewById(R.id.ivEmptyBg)
                tvEmptyText = view.findViewById(R.id.tvEmptyText)
                tvUploadPhoto = view.findViewById(R.id.tvUploadPhoto)

            } else {
                ivStart = view.findViewById(R.id.ivStartVideo)
                ivPhoto = view.findViewById(R.id.ivPhoto)
                secretLayout = view.findViewById(R.id.secretLayout)//私密layout
                tvSecretLabel = view.findViewById(R.id.tvSecretLabel)//私密label
                tvSecretTip = view.findViewById(R.id.tvSecretTip)//私密tip
                tvCoinUnlock = view.findViewById(R.id.tvCoinUnlock)//金币解锁
                tvVipUnlock = view.findViewById(R.id.tvVipUnlock)//vip解锁
            }
        }
    }
}
