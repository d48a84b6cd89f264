/*
 * Lists received gifts, drawing each row's cover and tile color from the local gift config. On tap
 * it fetches the gift's detail from the server and shows it in a centered dialog tinted with the
 * row's color. The color is picked anew on every bind and captured by the click handler, so the
 * dialog matches the row as last drawn. showDetailDialog closes any earlier dialog first, so only
 * one stays open.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftDetail
import com.zalrorel.winkchat.model.beans.ReceivedGiftItem
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.BaseActive
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class ReceivedGiftsAdapter(val activityy:BaseActivity,list: MutableList<ReceivedGiftItem>) : BaseLtAdapterOneType<ReceivedGiftItem>(list, R.layout.view_received_gift_item, null) {

    override fun setData(v: ViewFind, itemData: ReceivedGiftItem, i: Int, holder: BaseLtViewHolder) {
        // If the id has no config entry, the row is still bound from an empty Gift rather than
        // skipped.
        val giftOfConfig = Gift.getGiftOfConfig(itemData.id)?:Gift()
        val video = giftOfConfig.video
        // The cover image is loaded only when the config has both a video and a cover.
        video?.let {
            it.cover?.let {cover->
                (v as Fragment).view!!.findViewById<ImageView>(R.id.gift_item_image).run {
                    loadUrl(cover.small_url, 0, true, cover.w, cover.h)
                }
            }

        }
        (v as Fragment).view!!.findViewById<TextView>(R.id.tv_gift_name).text = "${giftOfConfig.name}x${itemData.n}"
        val stringArray = v.context.resources.getStringArray(R.array.goods_color_array)
        // One entry of goods_color_array is chosen at random per bind; Color.parseColor throws
        // IllegalArgumentException if that entry is not a valid color string.
        val randColor = stringArray.random()
        val background = (v as Fragment).view!!.findViewById<FrameLayout>(R.id.fl_gift_img).background
        (background as GradientDrawable).setColor(Color.parseColor(randColor))
        // On tap, the detail for the item at the tapped position is requested inside main(...).
        // The dialog appears only when checkAndGet yields a non-null detail.
        setViewClick(holder) {
            main(activityy as BaseActive) {
                iPost.getReceivedGifts(list[it].id).checkAndGet()?.let {detail->
                    showDetailDialog(detail, randColor)
                }
            }
        }
    }

    var dialog: Dialog? = null
    internal fun showDetailDialog(detail: GiftDetail, randColor: String) {
        // Closing the earlier dialog first keeps a single detail dialog on screen when rows are
        // tapped in quick succession.
        dialog?.dismiss()
        dialog = DialogUtil.showCenterDialog(
            activityy,
            R.layout.dialog_received_gift_layout,
            object : InitView {
                override fun initView(view: View) {
                    (view.findViewById<ImageView>(R.id.ivPreview)).run{
                        // A missing video or cover passes an empty url to loadUrl.
                        loadUrl(detail.video?.cover?.small_url?:"")
                    }
                    val background = view.findViewById<FrameLayout>(com.zalrorel.winkchat.store2.R.id.fl_goods_img).background
                    (background as GradientDrawable).setColor(Color.parseColor(randColor))
                    view.findViewById<View>(com.zalrorel.winkchat.store2.R.id.tv_gift_name).run { this as TextView }.text = detail.name
                    view.findViewById<View>(R.id.tv_gift_desc).run { this as TextView }.text = detail.des
                    // The coin count is shown as bare digits, so a coin value of 520 prints 520.
                    view.findViewById<View>(R.id.tv_gift_price).run { this as TextView }.text = "${detail.coin}"

                    // Status 0 shows tvXiaJia with statxt plus the dotted line. Any other status
                    // shows tvSellingInHot with statxt instead, so exactly one status label is
                    // visible.
                    if (detail.status == 0) { //下架
                        view.findViewById<View>(R.id.tvSellingInHot).run { this as TextView }.visibility = View.GONE

                        view.findViewById<TextView>(R.id.tvXiaJia).also {
                            it.visibility = View.VISIBLE
                            it.text = detail.statxt
                        }
                        view.findViewById<View>(R.id.dotted_line).run { this }.visibility = View.VISIBLE
                    } else { //上架
                        view.findViewById<TextView>(R.id.tvSellingInHot).also {
                            it.visibility = View.VISIBLE
                            it.text = detail.statxt
                        }
                        view.findViewById<View>(R.id.tvXiaJia).run { this as TextView }.visibility = View.GONE
                        view.findViewById<View>(R.id.dotted_line).run { this }.visibility = View.GONE
                    }
                }
            }
        )
    }
}
