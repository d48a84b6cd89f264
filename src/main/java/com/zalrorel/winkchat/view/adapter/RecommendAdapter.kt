/*
 * Binds recommend list items to one of three layouts chosen by item type, where types 1 and 1001
 * are feed cards and type 3 is a room card. convert dispatches on the holder's view type to
 * setFeed or setRoom. Both share one Glide transformation built once in init (center crop plus
 * rounded corners of 10dp). Feed cards show the avatar, the text, the like state, and either a
 * video image or one chosen photo. They also register the like and bottom areas as child clicks
 * for the adapter's listener. Room cards show the cover, name, owner name and an animated GIF.
 */
package com.zalrorel.winkchat.view.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RecommendFeed
import com.zalrorel.winkchat.model.beans.RecommendItem
import com.zalrorel.winkchat.model.beans.RecommendRoom
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.toColor
import com.opensource.svgaplayer.SVGAImageView

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class RecommendAdapter(val context: Context) : BaseMultiItemQuickAdapter<RecommendItem, BaseViewHolder>(ArrayList<RecommendItem>()) {

    /**
     * Shared by every image load in this adapter. It is built in init because the corner radius
     * needs the context to convert 10dp into pixels.
     */
    private var  trans: MultiTransformation<Bitmap>

    init {
        trans = MultiTransformation(CenterCrop(), RoundedCornersTransformation(ScreenUtil.dip2px(context!!,10f),0))
        // Each item's type value picks its layout here. Types 1 and 1001 get different layouts but
        // are filled by the same setFeed code.
        addItemType(1, R.layout.home_recommend_item)
        addItemType(1001, R.layout.home_recommend_item2)
        addItemType(3, R.layout.home_recommend_room);
    }

    /**
     * Any view type other than 1, 1001 or 3 falls through the when and binds nothing.
     */
    override fun convert(helper: BaseViewHolder, item: RecommendItem) {

        when(helper.itemViewType){
            1->{

                setFeed(item.feed,helper)

            }
            1001->{
                setFeed(item.feed,helper)
            }
            3->{
                val room = item.room
                setRoom(room,helper)
            }
        }

    }

    /**
     * 设置房间数据
     */
    private fun setRoom(roomBean: RecommendRoom, helper: BaseViewHolder) {

        //房间封面
        val cover: ImageView = helper.getView(R.id.image)
        // dontAnimate stops the cover from fading in again each time a recycled row is rebound.
        Glide.with(context)
            .load(roomBean.room?.cover?.small_url)
            .apply(RequestOptions.bitmapTransform(trans).dontAnimate())
            .placeholder(ColorDrawable(toColor("#f6f6f6")))
            .into(cover)

        //房间名字
        helper.setText(R.id.desc,roomBean.room?.name)

        // asGif makes Glide decode the mipmap resource as an animated GIF. The load is repeated on
        // every bind.
        Glide.with(context)
            .asGif()
            .load(R.mipmap.home_recomment_room)
            .into(helper.getView<ImageView>(R.id.temp1))

        //房间主名字
        helper.setText(R.id.roomOwnerName, roomBean.room?.user!!.name)

    }

    /**
     * 设置首页数据
     */
    private fun setFeed(feedData: RecommendFeed, helper: BaseViewHolder) {

        //头像加载
        val avaterImg: ImageView = helper.getView(R.id.avatar_image)
        // Declared var because the photo branch below reuses it for the photo URL.
        var imgUrl = feedData.feed?.user?.photo?.small_url
        // Tag -12 holds the URL last loaded into this recycled ImageView. When it equals the new
        // URL the load is skipped, so scrolling does not reload the same avatar.
        if (avaterImg.getTag(-12) != imgUrl)
            avaterImg.loadUrlNew(imgUrl, false, "true")
        avaterImg.setTag(-12,imgUrl)
        helper.setText(R.id.desc, feedData.feed?.text) //评论内容
        val praise: TextView = helper.getView(R.id.praise)   //点赞
        val svgaImageView: SVGAImageView? = helper.getView(R.id.svga)   //特效
        // Rows are recycled, so the effect view is hidden and its tag -11 cleared on each bind,
        // before any new state is applied.
        svgaImageView?.show = false
        svgaImageView?.setTag(-11, null)
        praise.isSelected = feedData.feed?.liked?:false   //是否点赞
        // A null or zero like count shows two spaces instead of "0". For example, likes = 5 shows
        // "5".
        praise.text = if((feedData.feed?.likes?:0) > 0) "${feedData.feed?.likes}" else "  "   //点赞数

        //点赞
        helper.addOnClickListener(R.id.praise)

        //点击
        helper.addOnClickListener(R.id.bottom_click)

        //display the cover of video or thumbnail of photo
        val img: ImageView = helper.getView(R.id.image)
        val playIcon: View = helper.getView(R.id.video_icon)   //播放按钮

        // A video feed prefers preview_url for its image and falls back to the cover's small_url
        // when there is no preview.
        if(feedData.feed?.video != null){
            //video
            if (feedData.feed?.video?.preview_url != null) {   //load preview image
                Glide.with(context)
                    .load(feedData.feed.video?.preview_url)
                    .apply(RequestOptions.bitmapTransform(trans))
                    .placeholder(ColorDrawable(toColor("#f6f6f6")))
                    .into(img)
            } else {    //load cover image
                Glide.with(context)
                    .load(feedData.feed.video?.cover?.small_url)
                    .apply(RequestOptions.bitmapTransform(trans))
                    .placeholder(ColorDrawable(toColor("#f6f6f6")))
                    .into(img)
            }
            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's state.
            playIcon.visibility = View.VISIBLE
        } else {    //photo
            // show_photo_idx outside the range falls back to 0. With no medias list, the range
            // holds only 0.
            val selIndex = if (feedData.show_photo_idx in 0 until (feedData.feed?.medias?.size?:1)) feedData.show_photo_idx else 0
            // For example, with show_photo_idx = 3 and two medias, selIndex becomes 0 and the
            // first photo loads. With medias null, the ?. chain gives a null URL, so only the
            // placeholder shows.
            imgUrl = feedData.feed?.medias?.get(selIndex)?.photo?.small_url
            Glide.with(context)
                .load(imgUrl)
                .apply(RequestOptions.bitmapTransform(trans).dontAnimate())
                .placeholder(ColorDrawable(toColor("#f6f6f6")))
                .into(img)
            playIcon.visibility = View.GONE
        }

        //昵称
        val nickName = feedData.feed?.user?.name
        // The nick name comes from the feed's user and is null when the feed or user is missing.
        helper.setText(R.id.nick_name, nickName)


    }

}
