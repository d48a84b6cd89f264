/*
 * Binds backpack items into a single-layout RecyclerView grid and opens a detail dialog when a
 * cell is tapped. setData fills each cell and picks a random background color from a resource
 * array. It passes that same color to showDetailDialog so the dialog matches the cell. The
 * dialog's buttons toggle use through handleGoodsItem, change the couple ring through changeRing,
 * or open SelectGiveGiftActivity; both network paths end in down(), which reloads the bag for
 * thisKind() and replaces the list. The shared dialog field lets every button handler dismiss the
 * dialog it belongs to.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.bag.ItemDataBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.SelectGiveGiftActivity
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.opensource.svgaplayer.SVGAImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 背包 item
 */
abstract class BasePackageAdapter constructor(val activity: BaseActivity, val ltRv: LTRecyclerView, list: MutableList<MultiItemEntity>) :
    BaseLtAdapterOneType<MultiItemEntity>(list, R.layout.view_mall_goods_item, null),
    OnUpAndDownListener {

    /**
     * Category code supplied by subclasses; down() sends it to getBagOfKind, and the dialog checks
     * it against 4 to decide whether the use and give buttons are set up.
     */
    abstract fun thisKind(): Int

    /**
     * Only ItemDataBean entries are bound; any other MultiItemEntity leaves the recycled view as
     * it was. The name is set only when itemConfigBean exists, and the cover only when both video
     * and its cover exist.
     */
    override fun setData(v: ViewFind, item: MultiItemEntity, i: Int, h: BaseLtViewHolder) {
        if (item is ItemDataBean) {
            val itemConfigBean = item.itemConfigBean
            itemConfigBean?.let {
                v.getView().findViewById<TextView>(R.id.tv_goods_name).text = it.name
                val video = it.video
                video?.let { vd ->
                    vd.cover?.let { cv ->
                        val goodsImageView = v.getView().findViewById<ImageView>(R.id.goods_item_image)
                        // Loads the small cover URL, passing the cover's own width and height.
                        goodsImageView.loadUrl(cv.small_url, 0, true, cv.w, cv.h)
                    }
                }
            }

            // Bag cells never show a price.
            v.getView().findViewById<TextView>(R.id.tv_goods_price).visibility = View.GONE
            val topLabel = v.getView().findViewById<TextView>(R.id.tv_goods_top_labels)
            // The top label shows either the in-use badge or the item count, as decided in
            // setItemLabel.
            setItemLabel(topLabel, item)

            // A new random color is drawn on every bind, so a cell's color can change when it is
            // rebound while scrolling.
            val colorArray = h.itemView.context.resources.getStringArray(R.array.goods_color_array)
            val randColor = colorArray.random() // Kotlin提供的，随机取数组的元素

            // The cast requires the layout's background to be a GradientDrawable; any other
            // drawable throws ClassCastException.
            val fl_goods_img = v.getView().findViewById<FrameLayout>(R.id.fl_goods_img)
            (fl_goods_img.background as GradientDrawable).setColor(Color.parseColor(randColor))

            v.getView().setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is only reported; the dialog still opens.
                    if (v == null) uploadNullPointerException()
                    showDetailDialog(item, randColor)
                }
            })
        }
    }

    /**
     * Holds the most recently shown detail dialog so the click handlers inside it can dismiss it.
     */
    var dialog: Dialog? = null

    // 弹出背包物品的商品明细对话框
    private fun showDetailDialog(item: ItemDataBean, randColor: String) {
        // initView fills the inflated dialog layout from the tapped item and the cell's color.
        dialog = DialogUtil.showCenterDialog(activity, R.layout.dialog_goods_detail_layout, object : InitView {
            override fun initView(view: View) {
                val itemConfigBean = item.itemConfigBean
                itemConfigBean?.let { it ->

                    val headView = view.findViewById<HeaderView>(R.id.head_view)
                    // Type 2 items are shown as a frame around the current user's avatar, using
                    // the item's video URL as the frame; every other type plays the URL as an SVGA
                    // animation instead.
                    if (it.type == 2) {
                        headView.visibility = View.VISIBLE
                        headView.setHeadUrl(UserManager.getInstance().getUserInfo()?.photo?.big_url)?.setFrameUrl(it.video?.url ?: "")
                    }

                    val iv_active_content_img = view.findViewById<SVGAImageView>(R.id.svgaiv_active_img)
                    if (it.type != 2) {
                        iv_active_content_img.visibility = View.VISIBLE
                        iv_active_content_img.showSvgaFromUrl(it.video?.url ?: "")

                        val layoutParams: FrameLayout.LayoutParams = iv_active_content_img.layoutParams as FrameLayout.LayoutParams
                        // Example: type 3 gets 109dp height, 12dp right margin and CENTER_CROP;
                        // any other non-2 type gets 130dp, no margin and FIT_CENTER.
                        layoutParams.height = if (it.type == 3) ScreenUtil.dip2px(iv_active_content_img.getActivity(), 109f) else ScreenUtil.dip2px(iv_active_content_img.getActivity(), 130f)
                        layoutParams.rightMargin = if (it.type == 3) ScreenUtil.dip2px(iv_active_content_img.getActivity(), 12f) else 0
                        iv_active_content_img.scaleType = if (it.type == 3) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
                    }

                    val tv_gift_name: TextView = view.findViewById(R.id.tv_gift_name)
                    tv_gift_name.text = it.name
                    val tv_gift_desc: TextView = view.findViewById(R.id.tv_gift_desc)
                    tv_gift_desc.text = it.desc

                    val tv_gift_price: TextView = view.findViewById(R.id.tv_gift_price)
                    tv_gift_price.visibility = View.GONE

                    val tv_expiry_date_label: TextView = view.findViewById(R.id.tv_expiry_date_label)
                    // Expiry rows appear only when ea is greater than 0; otherwise both label and
                    // value are hidden.
                    tv_expiry_date_label.visibility = if (item.ea <= 0) View.GONE else View.VISIBLE
                    val tv_expiry_date: TextView = view.findViewById(R.id.tv_expiry_date)
                    if (item.ea <= 0) {
                        tv_expiry_date.visibility = View.GONE
                    } else {
                        tv_expiry_date.visibility = View.VISIBLE
                        // Shows the first element of getDisTime(ca, ea) followed by the Time_Day2
                        // string.
                        tv_expiry_date.text = (DateUtils.getDisTime(item.ca, item.ea)[0].toString() + tv_expiry_date.getActivity().getString(R.string.Time_Day2))
                    }

                    val tv_charm_label: TextView = view.findViewById(R.id.tv_charm_label)
                    // Charm label and value are hidden when charm is 0 or less, though the
                    // "+charm" text is still set.
                    tv_charm_label.visibility = if (it.charm <= 0) View.GONE else View.VISIBLE
                    val tv_charm: TextView = view.findViewById(R.id.tv_charm)
                    tv_charm.visibility = if (it.charm <= 0) View.GONE else View.VISIBLE
                    tv_charm.text = "+" + it.charm

                    val tv_buy_gift: TextView = view.findViewById(R.id.tv_buy_gift)
                    // When thisKind() is 4 this button is neither configured nor given a listener,
                    // keeping its layout defaults.
                    if (thisKind() != 4) {
                        tv_buy_gift.visibility = View.VISIBLE
                        // An item in use (us == 1) offers take-off; otherwise it offers use-now.
                        tv_buy_gift.text = tv_buy_gift.getActivity().getString(if (item.us == 1) R.string.Mall_TakeOff else R.string.Mall_UseNow)

                        // The orange outline style uses the same condition that shows the give
                        // button: not in use, cg true, and type 1 or 99. All other cases get the
                        // default drawable and dark text.
                        val tv_buy_gift_background = if (item.us != 1 && item.cg && (it.type == 1 || it.type == 99)) {
                            tv_buy_gift.setTextColor(Color.parseColor("#FFFEAD22"))
                            ShapeAndSelectUtil.createShape(tv_buy_gift.getActivity(), "1-#FFFEAD22-2-20")
                        } else {
                            tv_buy_gift.setTextColor(Color.parseColor("#FF333333"))
                            tv_buy_gift.resources.getDrawable(R.drawable.bt_bg_fff133_19)
                        }
                        tv_buy_gift.background = tv_buy_gift_background

                        tv_buy_gift.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                if (v == null) uploadNullPointerException()
                                // Non-ring types toggle their use state. Type 1 goes to changeRing
                                // when cpState is 2, otherwise to the give flow. The dialog is
                                // dismissed right after the action starts, without waiting for its
                                // result.
                                if (it.type != 1) { // 切换装备状态
                                    handleGoodsItem(item)
                                } else {
                                    // 判断是否情侣
                                    val cpState = UserManager.getInstance().getUserInfo().cpState
                                    if (cpState == 2) {
                                        changeRing(item.item_id)
                                    } else {
                                        showGiveGiftDialog(item.item_id, it.type)
                                    }
                                }
                                dialog?.dismiss()
                            }
                        })
                    }

                    val fl_goods_img = view.findViewById<FrameLayout>(R.id.fl_goods_img)
                    (fl_goods_img.background as GradientDrawable).setColor(Color.parseColor(randColor))

                    // Example: kind 1, type 99, us 0, cg true gives a visible button; the same
                    // item with us 1, or with kind 4, hides it.
                    val tv_give_gift: TextView = view.findViewById(R.id.tv_give_gift)
                    // 判断赠送按钮是否可见
                    tv_give_gift.visibility = if (thisKind() == 4 || ((it.type != 1 && it.type != 99) || item.us == 1 || !item.cg)) View.GONE else View.VISIBLE
                    tv_give_gift.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) uploadNullPointerException()
                            showGiveGiftDialog(item.item_id, it.type)
                            dialog?.dismiss()
                        }
                    })
                }

                // The close icon only dismisses the dialog; nothing is reloaded.
                view.findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        dialog?.dismiss()
                    }
                })

                // The dialog's top label is set only for items in use; otherwise it keeps its
                // layout defaults.
                if (item.us == 1) {
                    val tv_dialog_goods_top_labels = view.findViewById<TextView>(R.id.tv_dialog_goods_top_labels)
                    setItemLabel(tv_dialog_goods_top_labels, item)
                }
            }
        })
    }

    /**
     * Open so subclasses can replace the use/unuse action. Items in use are unequipped; others are
     * equipped for the current user's id. The request runs on the io scheduler and returns on the
     * main thread, and success calls down() to refetch, so labels reflect the new state. The cast
     * requires activity to implement INetObserver.
     */
    open fun handleGoodsItem(item: ItemDataBean) {
        val observable = if (item.us == 1) // 卸下正在使用的物品
        {
            iPost.itemUnUse(item.item_id)
        } else {
            iPost.itemUse(item.item_id, UserManager.getInstance().getUserInfo().id)
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Void>(activity as INetObserver) {
                override fun onSuccess(result: Void?) {
                    down()
                }
            })
    }

    /**
     * 修改情侣戒指
     */
    private fun changeRing(id: Int) {
        // activity is non-null, so this block always runs; the loading indicator is shown before
        // the request and a successful result triggers a reload through down().
        activity?.let { act ->
            act.showLoading()
            PostRequest.getPostRequest().changeRing(id, true).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(act as INetObserver) {
                    override fun onSuccess(result: Boolean) {
                        down()
                    }
                })
        }
    }

    /**
     * Hands the gift id and type to SelectGiveGiftActivity through its extras; nothing is
     * refreshed here.
     */
    private fun showGiveGiftDialog(giftId: Int, type: Int) {
        activity?.let { act ->
            Intent(act, SelectGiveGiftActivity::class.java).apply {
                putExtra(SelectGiveGiftActivity.SELECT_GIFT_ID, giftId)
                putExtra(SelectGiveGiftActivity.SELECT_GIFT_TYPE, type)
                act.startActivity(this)
            }
        }
    }

    /**
     * Items in use get a green badge with the in-use text. Otherwise the badge shows "x" plus the
     * count, visible only when ea is 0 or less, on red. Example: us 0, ea 0, cnt 3 gives a visible
     * red "x3"; us 0 with ea greater than 0 hides it.
     */
    private fun setItemLabel(topLabel: TextView, item: ItemDataBean) {
        if (item.us == 1) {
            topLabel.visibility = View.VISIBLE
            topLabel.text = topLabel.context.getString(R.string.Mall_Using)
        } else {
            topLabel.visibility = if (item.ea <= 0) View.VISIBLE else View.GONE
            topLabel.text = "x" + item.cnt
        }

        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // cornerRadius is in pixels, so the rounding does not scale with screen density.
            cornerRadius = 18f
            setColor(Color.parseColor(if (item.us == 1) "#3FD67C" else "#FF6C6C"))
        }
        topLabel.background = drawable
    }

    /**
     * Empty because the bag has no load-more; only pull-to-refresh through down() reloads.
     */
    override fun up() {
    }

    /**
     * Refetches the whole bag for thisKind(). The error callback stops the top refresh indicator,
     * and success does the same after replacing the list contents.
     */
    override fun down() {
        activity.main {
            val data = iPost.getBagOfKind(thisKind()).checkAndGet(activity as INetObserver) { _, _, _ ->
                ltRv.topRefresh = false
                false
            }
            data.run {
                // The list is cleared before adding, so the result replaces the old items instead
                // of appending, and notifyDataSetChanged redraws every cell.
                list.clear()
                list.addAllNotNull(items)
                notifyDataSetChanged()
                ltRv.topRefresh = false
            }
        }
    }
}
