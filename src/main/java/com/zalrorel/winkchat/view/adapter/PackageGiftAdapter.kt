/*
 * Shows the user's bag of gifts as a grid and reloads it when the list is pulled down. Each row
 * looks up its gift in the cached config by `gift_id`. It shows the gift's name, cover and count
 * badge on a random background colour, and tapping the row opens a centred detail dialog. `down()`
 * first makes sure the gift config is present. It then clears the list and asks for the bag with
 * the last known revision, falling back to the cached `BagBean.lastBagBean` when the server
 * replies `NOT_MODIFIED`. The `dialog` field and the shared `lastBagBean` cache carry state
 * between calls.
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
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BagBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.http.awaitOrThrow
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.opensource.svgaplayer.SVGAImageView

import retrofit2.awaitResponse

/**
 * `ltRv` is the list this adapter fills, and `topRefresh` is switched off on it whenever a reload
 * in `down()` ends.
 */
class PackageGiftAdapter(val activity: BaseActivity, val ltRv: LTRecyclerView, list: List<BagBean.Slot>) :
    BaseLtAdapterOneType<BagBean.Slot>(list, R.layout.view_mall_goods_item), OnUpAndDownListener {
    /**
     * Holds the latest detail dialog so its close button can dismiss it; each `showDetailDialog`
     * call replaces it.
     */
    var dialog: Dialog? = null
    override fun setData(viewFind: ViewFind, item: BagBean.Slot, position: Int, holder: BaseLtViewHolder) {
        // `iGift` may be null, which leaves an empty name and a 0 × 0 image size. Otherwise each
        // cover side is raised to at least 66dp: a 40px-wide cover where 66dp is 198px loads at
        // 198px.
        val iGift = Gift.getGiftOfConfig(item.gift_id)

        (viewFind as Fragment).view!!.findViewById<TextView>(R.id.tv_goods_name).text = iGift?.name ?: ""
        (viewFind as Fragment).view!!.findViewById<ImageView>(R.id.goods_item_image).loadUrl(iGift?.video?.cover?.small_url,
            0,
            true,
            iGift?.video?.cover?.w?.coerceAtLeast(ScreenUtil.dip2px(viewFind.activity, 66f)) ?: 0,
            iGift?.video?.cover?.h?.coerceAtLeast(ScreenUtil.dip2px(viewFind.activity, 66f)) ?: 0)
        (viewFind as Fragment).view!!.findViewById<TextView>(R.id.tv_goods_price).visibility = View.GONE
        (viewFind as Fragment).view!!.findViewById<TextView>(R.id.tv_goods_top_labels).also { tv ->
            tv.visibility = if (item.n > 0) View.VISIBLE else View.GONE

            // A slot with `n` = 3 shows "x3"; the badge is hidden when `n` is 0 or less.
            tv.text = "x" + item.n
            // A new drawable is built on each bind, so rows never share one mutable background.
            tv.background = GradientDrawable().also {
                it.cornerRadius = 18f
                it.setColor(Color.parseColor("#FF6C6C"))
            }
        }


        // A colour is picked again on every bind, so a recycled row can change colour. The same
        // string is passed to the dialog so it matches the row.
        val colorArray = holder.itemView.context.resources.getStringArray(R.array.goods_color_array)
        val randColor = colorArray.random()

        // 设置随机背景色
        ((viewFind as Fragment).view!!.findViewById<FrameLayout>(R.id.fl_goods_img).background as GradientDrawable).setColor(
            Color.parseColor(randColor)
        )


        setViewClick(holder) {
            // The gift is looked up again at click time rather than captured from the bind.
            showDetailDialog(Gift.getGiftOfConfig(item.gift_id), randColor)
        }
    }

    /**
     * With a null `item`, only the close button is wired and the layout keeps its defaults.
     */
    internal fun showDetailDialog(item: Gift?, randColor: String) {
        dialog = DialogUtil.showCenterDialog(
            activity, R.layout.dialog_goods_detail_layout
        ) { view ->
            item?.let { gift ->
                view.findViewById<SVGAImageView>(R.id.svgaiv_active_img).visibility = View.GONE
                // The header shows the large cover in a 150dp square.
                view.findViewById<HeaderView>(R.id.head_view).also { headerView ->
                    headerView.setHeadUrl(gift.video?.cover?.big_url)

                    (headerView.layoutParams as FrameLayout.LayoutParams).also { params ->
                        params.height = ScreenUtil.dip2px(headerView.activity, 150f)
                        params.width = ScreenUtil.dip2px(headerView.activity, 150f)
                    }
                }
                view.findViewById<TextView>(R.id.tv_gift_name).text = gift.name
                view.findViewById<TextView>(R.id.tv_gift_desc).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_gift_price).text = gift.coin.toString()
                view.findViewById<TextView>(R.id.tv_expiry_date_label).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_expiry_date).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_buy_gift).visibility = View.GONE
                // 魅力值
                view.findViewById<TextView>(R.id.tv_charm_label).visibility =
                    if (gift.charm > 0) View.VISIBLE else View.GONE
                // A charm of 5 shows "+5"; the label and value stay hidden unless charm is
                // positive.
                view.findViewById<TextView>(R.id.tv_charm).also { textView ->
                    textView.visibility = if (gift.charm > 0) View.VISIBLE else View.GONE
                    textView.text = "+" + gift.charm
                }

                // 设置随机背景色
                (view.findViewById<FrameLayout>(R.id.fl_goods_img).background as GradientDrawable).setColor(
                    Color.parseColor(randColor)
                )
            }
            // The close listener is built on `OnPreventRepeatedClickListener`, constructed with
            // 500, so repeated taps are filtered.
            view.findViewById<ImageView>(R.id.iv_close_dialog)
                .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            // A null view is only reported; the dismiss below still runs.
                            uploadNullPointerException()
                        }
                        dialog?.dismiss()
                    }

                })

        }
    }

    override fun up() {
    }

    override fun down() {
        activity.main {
            withIO {
                BagBean.lastBagBean
            }

            // The gift config is fetched with `C.configSuccessTime` only when no cached config
            // holds a gift list.
            var giftList = Config.getConfig()?.result?.gifts
            if (giftList == null) {
                try {
                    val result = iPost.getConfig(C.configSuccessTime).awaitResponse()
                    val config = result.body()
                    giftList = config?.result?.gifts
                } catch (e: Exception) {
                    // If the fetch fails, `giftList` stays null, so the check below also ends the
                    // reload.
                    ltRv.topRefresh = false
                }
            }
            if (giftList == null) {
                ltRv.topRefresh = false
                return@main
            }
            // Old slots are cleared before the bag request, so they don't linger while it is
            // pending.
            list.clear()
            notifyDataSetChanged()
            val bagBean: BagBean? = try {
                // The last cached revision is sent, or 0 when nothing is cached. The host is the
                // current `BaseActivity`, falling back to `UserManager`.
                awaitOrThrow(
                    iPost.getBag(BagBean.lastBagBean?.revision ?: 0),
                    AppManager.getAppManager().currentActivity() as? BaseActivity ?: UserManager.getInstance()
                ).also { b ->
                    if (b != null) {
                        // Only a non-null response replaces the shared cache.
                        BagBean.lastBagBean = b
                    }
                }

            } catch (e: Throwable) {
                // `NOT_MODIFIED` means the server has nothing newer, so the cached bag is shown.
                // Any other error yields null and leaves the list empty.
                if (e.message == "NOT_MODIFIED") {
                    BagBean.lastBagBean
                } else null
            }
            // Null slots are dropped, and a null bag adds an empty list.
            list.addAllNotNull(bagBean?.slots?.filterNotNull()?.toMutableList() ?: ArrayList())
            notifyDataSetChanged()
            // The refresh indicator is stopped once the new data is shown.
            ltRv.topRefresh = false
        }
    }

}
