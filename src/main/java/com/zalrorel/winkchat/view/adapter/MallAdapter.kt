/*
 * Binds a mall list made of section headers and goods tiles, and handles buying a goods item from
 * it. convert fills each row by its view type. Tapping a goods tile calls showDetailDialog with
 * that tile's background color. The dialog's buy button opens the VIP page, opens a recharge
 * sheet, or calls startPayWithCoin. startPayWithCoin posts the purchase off the main thread and
 * hands the result to StartPayWithCoinObserver, which reaches back into this adapter through
 * dialog and havePayDialog. The dialog field holds only the most recently opened detail dialog,
 * and the close paths in these files dismiss it through that field.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.mall.GoodsTypeConfig
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.getBaseActivity
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.user.MallActivity
import com.zalrorel.winkchat.view.user.VIPActivity
import com.opensource.svgaplayer.SVGAImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * activity is the hosting screen and, for purchases, must also implement INetObserver. goodsType
 * is the section this list shows, and header types are compared against it. When isNotifyMessage
 * is true, a tap on a header's "more" shows a toast instead of navigating.
 */
class MallAdapter(val activity: BaseActivity, list: List<MultiItemEntity>, val goodsType: Int = 1, val isNotifyMessage: Boolean = false) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {
    //商品详情弹框
    var dialog: Dialog? = null

    //支付完成弹框
    var havePayDialog: Dialog? = null

    /**
     * convert casts items by these same numbers, so an item whose itemType is 0 must be a
     * GoodsTypeConfig and one whose itemType is 1 must be a MallGoodsConfigBean, or the cast
     * throws.
     */
    init {
        addItemType(0, R.layout.item_mall_title)
        addItemType(1, R.layout.view_mall_goods_item)
    }

    override fun convert(baseViewHolder: BaseViewHolder, item: MultiItemEntity) {
        when (baseViewHolder.itemViewType) {
            0 -> {
                val goodsTypeConfig = item as GoodsTypeConfig
                // A header of type 0 uses the bundled icon and the "other settings" string instead
                // of the server icon and title.
                if (goodsTypeConfig.type == 0) {
                    baseViewHolder.getView<ImageView>(R.id.iv_mall_icon).setImageResource(R.mipmap.icon_mall_other_group)
                    baseViewHolder.getView<TextView>(R.id.tv_title).text = activity.getString(R.string.Setting_OtherSetting)
                } else {
                    baseViewHolder.getView<ImageView>(R.id.iv_mall_icon).loadUrl(goodsTypeConfig.icon)
                    baseViewHolder.getView<TextView>(R.id.tv_title).text = goodsTypeConfig.title
                }

                baseViewHolder.getView<ImageView>(R.id.iv_more).visibility = if (goodsTypeConfig.isShowMore) View.VISIBLE else View.GONE
                val tvMore = baseViewHolder.getView<TextView>(R.id.tv_more)
                if (goodsTypeConfig.isShowMore) {
                    tvMore.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            // A null click view is only reported, and handling goes on.
                            if (v == null) uploadNullPointerException()
                            if (isNotifyMessage)
                                activity.toast(activity.getString(R.string.Mall_BecauseOfChatLimit))
                            else {
                                // Example: with adapter goodsType 2, a header of type 2 means the
                                // user is already in that section, so only the detail dialog is
                                // dismissed; a header of type 3 opens MallActivity for result with
                                // index 3.
                                if (goodsType == goodsTypeConfig.type) {
                                    dialog?.dismiss()
                                } else {
                                    val intent = Intent(activity, MallActivity::class.java)
                                    intent.putExtra("index", goodsTypeConfig.type)
                                    activity.startActivityForResult(intent, MallActivity.GO_TO_MALL_CODE)
                                }
                            }
                        }
                    })
                }
                tvMore.visibility = if (goodsTypeConfig.isShowMore) View.VISIBLE else View.GONE

            }
            1 -> {
                val mallGoodsConfigBean = item as MallGoodsConfigBean
                //加载封面
                mallGoodsConfigBean.video?.cover?.let {
                    // The cover is loaded only when both video and cover are present; its width
                    // and height are passed along with the small url.
                    baseViewHolder.getView<ImageView>(R.id.goods_item_image).loadUrl(it.small_url, 0, true, it.w, it.h)
                }
                baseViewHolder.getView<TextView>(R.id.tv_goods_name).text = mallGoodsConfigBean.name
                baseViewHolder.getView<TextView>(R.id.tv_goods_price).apply {
                    // The price shows only for buyable items; non-buyable items show the bottom
                    // label instead.
                    visibility = if (mallGoodsConfigBean.can_buy) View.VISIBLE else View.GONE
                    text = "${mallGoodsConfigBean.coin}"
                }
                //原价
                baseViewHolder.getView<TextView>(R.id.tv_goods_origin_price).apply {
                    visibility = if (mallGoodsConfigBean.can_buy) View.VISIBLE else View.GONE
                    // Example: can_buy true with old_coin 120 shows "120" struck through; old_coin
                    // 0 hides the original price whatever can_buy is.
                    if (mallGoodsConfigBean.old_coin <= 0) {
                        visibility = View.GONE
                    } else {
                        text = "${mallGoodsConfigBean.old_coin}"
                        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    }
                }

                //加载随机的背景
                val imageBackgroudColor = baseViewHolder.itemView.context.resources.getStringArray(R.array.goods_color_array).random()
                // The cast requires the layout background of fl_goods_img to be a
                // GradientDrawable. The color is drawn at random on every bind, so a row's color
                // can change when it is rebound. The same string goes to the detail dialog so the
                // dialog matches the tile.
                val bg = baseViewHolder.getView<FrameLayout>(R.id.fl_goods_img).background as GradientDrawable
                bg.setColor(Color.parseColor(imageBackgroudColor))

                //底部文字标签
                baseViewHolder.getView<TextView>(R.id.tv_vip_goods_bottom_label).apply {
                    // The label appears only for items that cannot be bought. Its text color comes
                    // from bottom_label font_color with "#" prefixed, so "FF0000" becomes
                    // "#FF0000", falling back to #FFA917. The same color draws a 1dp stroke around
                    // the label.
                    if (!mallGoodsConfigBean.can_buy) {
                        visibility = View.VISIBLE
                        text = mallGoodsConfigBean.bottom_label?.txt
                        setTextColor(Color.parseColor(if (!TextUtils.isEmpty(mallGoodsConfigBean.bottom_label?.font_color)) "#" + mallGoodsConfigBean.bottom_label?.font_color else "#FFA917"))
                        val drawable = GradientDrawable()
                        drawable.cornerRadius = 2.0f
                        val sideWidth = ScreenUtil.dip2px(this.getActivity(), 1f)
                        drawable.setStroke(sideWidth, Color.parseColor(if (!TextUtils.isEmpty(mallGoodsConfigBean.bottom_label?.font_color)) "#" + mallGoodsConfigBean.bottom_label?.font_color else "#FFA917"))
                        background = drawable
                    } else {
                        visibility = View.GONE
                    }
                }
                //顶部文字标签
                baseViewHolder.getView<TextView>(R.id.tv_goods_top_labels).apply {
                    // The top label appears only when rich_label text is not null or blank; the
                    // corner radius is 18 pixels.
                    if (!mallGoodsConfigBean.rich_label?.txt.isNullOrBlank()) {
                        visibility = View.VISIBLE
                        text = mallGoodsConfigBean.rich_label?.txt
                        val txtDrawable = GradientDrawable()
                        txtDrawable.cornerRadius = 18f
                        txtDrawable.setColor(Color.parseColor(if (!TextUtils.isEmpty(mallGoodsConfigBean.bottom_label?.font_color)) "#" + mallGoodsConfigBean.bottom_label?.font_color ?: "" else "#FF6C6C"))
                        background = txtDrawable
                    } else {
                        visibility = View.GONE
                    }
                }
                baseViewHolder.itemView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        // Passes the random color picked for this bind so the dialog background
                        // matches the tile.
                        if (item.itemType != 0)
                            showDetailDialog(item, imageBackgroudColor)
                    }
                })
            }
        }
    }

    /**
     * Builds a centered dialog through DialogUtil and stores it in dialog, so the buy and close
     * buttons, the header "more" button and PayDismissListener can dismiss it later.
     */
    private fun showDetailDialog(mallGoodsConfigBean: MallGoodsConfigBean, imageBackgroudColor: String) {
        dialog = DialogUtil.showCenterDialog(activity, R.layout.dialog_goods_detail_layout, object : InitView {
            override fun initView(view: View) {
                val headerView = view.findViewById<HeaderView>(R.id.head_view)
                // Decoration items (type 2) show the current user's avatar with the item drawn as
                // a frame from the video url.
                if (mallGoodsConfigBean.type == 2) {
                    headerView.visibility = View.VISIBLE
                    headerView.setHeadUrl(UserManager.getInstance().userInfo?.photo?.big_url)?.setFrameUrl(mallGoodsConfigBean?.video?.url ?: "")
                }

                //加载svg图片
                val imageView = view.findViewById<SVGAImageView>(R.id.svgaiv_active_img)
                // Every other type plays an SVGA animation from the video url. Type 3 is 109dp
                // tall with a 12dp right margin and center-crop; other types are 130dp tall with
                // no margin and fit-center.
                if (mallGoodsConfigBean.type != 2) {
                    imageView.visibility = View.VISIBLE
                    imageView.showSvgaFromUrl(mallGoodsConfigBean.video?.url ?: "")
                    (imageView.layoutParams as FrameLayout.LayoutParams).apply {
                        height = if (mallGoodsConfigBean.type == 3) ScreenUtil.dip2px(imageView.getActivity(), 109f) else ScreenUtil.dip2px(imageView.getActivity(), 130f)
                        rightMargin = if (mallGoodsConfigBean.type == 3) ScreenUtil.dip2px(imageView.getActivity(), 12f) else 0
                    }
                    imageView.scaleType = if (mallGoodsConfigBean.type != 3) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
                }

                (view.findViewById<FrameLayout>(R.id.fl_goods_img).background as GradientDrawable).setColor(Color.parseColor(imageBackgroudColor))

                //商品名字
                val tvName = view.findViewById<TextView>(R.id.tv_gift_name)
                tvName.text = mallGoodsConfigBean.name

                //商品描述
                view.findViewById<TextView>(R.id.tv_gift_desc).text = mallGoodsConfigBean.desc

                //金币
                val tvCoin = view.findViewById<TextView>(R.id.tv_gift_price)
                tvCoin.visibility = if (mallGoodsConfigBean.can_buy) View.VISIBLE else View.GONE
                tvCoin.text = "${mallGoodsConfigBean.coin}"

                val tvExpiryDateLabel = view.findViewById<TextView>(R.id.tv_expiry_date_label)
                // effective_days of zero or less hides both the label and the value; 30 shows "30"
                // followed by the Time_Day2 string.
                tvExpiryDateLabel.visibility = if (mallGoodsConfigBean.effective_days <= 0) View.GONE else View.VISIBLE

                //有效时长
                view.findViewById<TextView>(R.id.tv_expiry_date).apply {
                    visibility = if (mallGoodsConfigBean.effective_days <= 0) View.GONE
                    else {
                        visibility = View.VISIBLE
                        text = mallGoodsConfigBean.effective_days.toString() + getActivity().getString(R.string.Time_Day2)
                        View.VISIBLE
                    }
                }

                val tvCharmLabel = view.findViewById<TextView>(R.id.tv_charm_label)
                // charm of zero or less hides the label and value; charm 5 shows "+5".
                tvCharmLabel.visibility = if (mallGoodsConfigBean.charm <= 0) View.GONE else View.VISIBLE

                //增加魅力值
                view.findViewById<TextView>(R.id.tv_charm).apply {
                    visibility = if (mallGoodsConfigBean.charm <= 0) View.GONE
                    else {
                        visibility = View.VISIBLE
                        text = "+${mallGoodsConfigBean.charm}"
                        View.VISIBLE
                    }
                }

                //购买按钮
                view.findViewById<TextView>(R.id.tv_buy_gift).apply {
                    // Buyable items read "buy now"; otherwise the text is "buy VIP" for non-VIP
                    // users and the renew title for VIP users.
                    text = if (mallGoodsConfigBean.can_buy) getActivity().getString(R.string.Mall_BuyNow) else
                        getActivity().getString(if (!UserManager.getInstance().userInfo.vip) R.string.Mall_BuyVIP else R.string.Vip_RenewTitle)

                    setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) uploadNullPointerException()
                            // Items that cannot be bought send the user to VIPActivity with mId 38
                            // and close the detail dialog.
                            if (!mallGoodsConfigBean.can_buy) {//购买vip
                                this@apply.getActivity().startActivity(Intent(this@apply.getActivity(), VIPActivity::class.java).apply {
                                    putExtra("mId", 38)
                                })

                                dialog?.dismiss()
                            } else { //商品
                                // The balance is converted with toInt before comparing; a balance
                                // of 80 against a price of 100 opens the recharge sheet with code
                                // 38, while 120 buys directly.
                                if (UserManager.getInstance().userInfo.coin.toInt() < mallGoodsConfigBean.coin) {//金币不足 去充值
                                    showBottomPayDialog(this@apply.getBaseActivity(), 38) {
                                        if (UserManager.getInstance().userInfo.coin.toInt() < mallGoodsConfigBean.coin) {
                                            startPayWithCoin(mallGoodsConfigBean)
                                        } else {
                                            dialog?.dismiss()
                                        }
                                    }
                                } else startPayWithCoin(mallGoodsConfigBean)
                            }
                        }
                    })
                }

                //关闭按钮
                view.findViewById<View>(R.id.iv_close_dialog).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        // Closing only dismisses the detail dialog; no purchase state is changed.
                        dialog?.dismiss()
                    }
                })

                //顶部文字标签
                view.findViewById<TextView>(R.id.tv_dialog_goods_top_labels).apply {
                    // In the dialog, the top label's fill comes from rich_label bg_color with "#"
                    // prefixed, falling back to #FF6C6C.
                    if (!mallGoodsConfigBean.rich_label?.txt.isNullOrBlank()) {
                        visibility = View.VISIBLE
                        text = mallGoodsConfigBean.rich_label?.txt
                        val txtDrawable = GradientDrawable()
                        txtDrawable.cornerRadius = 18f
                        txtDrawable.setColor(Color.parseColor(if (!TextUtils.isEmpty(mallGoodsConfigBean.rich_label?.bg_color)) "#" + mallGoodsConfigBean.rich_label?.bg_color else "#FF6C6C"))
                        background = txtDrawable
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Posts itemBuy with the item id on the io scheduler and observes on the main thread.
     * StartPayWithCoinObserver receives this adapter and the bean so it can close dialogs and name
     * the item. Casting activity to INetObserver throws if the host does not implement it.
     */
    private fun startPayWithCoin(data: MallGoodsConfigBean) {
        iPost.itemBuy(data.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StartPayWithCoinObserver(this, data, activity as INetObserver))
    }
}
