/*
 * Fills each row of a coin or diamond ledger list with its time, its amount (signed and coloured
 * by sign) and the balance left after it. For gift entries it also builds clickable text that
 * opens a user profile or a gift detail dialog. setData casts the ViewFind to a Fragment and finds
 * every widget through that fragment's view. The type field picks the wording: 0 uses the sender
 * line and the "received" text built from from_name, and any other value uses the "send" text
 * built from to_name. showGiftDialog loads gift details and replaces any dialog still kept in the
 * dialog field.
 */
package com.zalrorel.winkchat.view.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.app.Dialog

import androidx.fragment.app.Fragment

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.config.IntentKeys
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.ActivityUtils
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

/**
 * A null type, or any value other than 0, takes the non-zero branches below. Both the balance
 * label and the gift wording depend on it.
 */
class MyCoinAdapter (
    val activity: BaseActivity,
    list: List<GoldCoinInfoBean>,
    val type: Int? = 0,
    emptyView: View?,

): BaseLtAdapterOneType<GoldCoinInfoBean>(
    list,
    R.layout.adapter_my_profit,
    emptyView
) {

    /**
     * This expects v to be a Fragment whose view has already been created. Otherwise the cast or
     * the view!! calls throw.
     */
    override fun setData(v: ViewFind, item: GoldCoinInfoBean, position: Int, h: BaseLtViewHolder) {
        with(v as Fragment) {
            // item.time holds seconds and is scaled to milliseconds before formatting, so a time
            // of 60 becomes 60000 ms.
            view!!.findViewById<TextView>(R.id.tvTime).text =
                DateUtils.date2yyyyMMddHHmmss((item.time + 0).toLong().times(1000))

            // Only a strictly positive income gets the "+" prefix and the orange colour. For
            // example, 5 shows as "+5", while -5 shows as "-5" through toString and 0 shows as
            // "0", both in grey.
            if (item.income > 0) {
                view!!.findViewById<TextView>(R.id.tvMoney).text = "+" + item.income.toString()
                view!!.findViewById<TextView>(R.id.tvMoney)
                    .setTextColor(Color.parseColor("#FFFF8712"))
            } else {
                view!!.findViewById<TextView>(R.id.tvMoney).text = item.income.toString()
                view!!.findViewById<TextView>(R.id.tvMoney)
                    .setTextColor(Color.parseColor("#FF333333"))
            }

            // The balance goes into the string resource as a format argument with a leading space.
            // The resource is chosen by type.
            view!!.findViewById<TextView>(R.id.tvDiamondNum)
                .text = this@MyCoinAdapter.activity.getString(
                if (type == 0) {
                    R.string.Diamond_SurplusDiamond
                } else {
                    R.string.Diamond_SurplusCoin
                },
                " ${item.balance}"
            )
            // The comparison ignores case, so "Gift" or "GIFT" also count as gift entries.
            if ("gift".equals(item.type, true)) {//显示赠送类型根据本地提供的模板显示
                view!!.findViewById<TextView>(R.id.tvDonateUser).visibility = View.VISIBLE

                val giftInfo = item.giftInfo
                // Without gift details nothing more is bound for this row. The donor line stays
                // visible and tvTypeDesc keeps its earlier text.
                if(giftInfo == null){
                    return
                }
                // Under type 0 the shown name is the sender, otherwise the recipient.
                val toName = if (type == 0) giftInfo.from_name else giftInfo.to_name
                if (type == 0) {
                    val uploadStr = this@MyCoinAdapter.activity.getString(R.string.Diamond_Sender, toName)
                    view!!.findViewById<TextView>(R.id.tvDonateUser).setShow(true)
                    // The span covers the last toName.length characters, so the name must close
                    // the formatted string. With a string length of 20 and a name length of 5, the
                    // range is 15..20. range.last is passed as the exclusive end, so the span
                    // covers characters 15 to 19.
                    if (uploadStr.length > toName.length) {
                        val range = uploadStr.length - toName.length..uploadStr.length
                        view!!.findViewById<TextView>(R.id.tvDonateUser).text =
                            SpannableString(uploadStr).apply {
                                setSpan(object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        ActivityUtils.ToolBarActivity.entryFragment(
                                            this@MyCoinAdapter.activity,
                                            ActivityUtils.ToolBarActivity.FragmentEnum.UserInfo,
                                            Bundle().apply {
                                                // Tapping the sender name opens the profile of
                                                // from_user, not to_user.
                                                putInt(IntentKeys.USER_ID, giftInfo.from_user)
                                            }
                                        )
                                    }
                                    override fun updateDrawState(ds: TextPaint) {
                                        ds.color = Color.parseColor("#FF00BBFF")
                                        ds.isUnderlineText = false
                                    }
                                }, range.first, range.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                    }

                    // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                    view!!.findViewById<TextView>(R.id.tvDonateUser).apply {
                        this.movementMethod = LinkMovementMethod.getInstance()
                    }
                    val typeDesc = this@MyCoinAdapter.activity.getString(
                        R.string.Balance_Received,
                        giftInfo.amount.toString() + " ",
                        giftInfo.name
                    )
                    // The span starts at the first occurrence of the gift name. For a name of
                    // length 3 found at index 4, the span covers 4 up to 7, exclusive.
                    val range = typeDesc.indexOf(giftInfo.name).let {
                        it..it + giftInfo.name.length
                    }
                    view!!.findViewById<TextView>(R.id.tvTypeDesc).apply {
                        text = SpannableString(typeDesc).apply {
                            setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    // Tapping the gift name loads and shows that gift's detail
                                    // dialog.
                                    showGiftDialog(giftInfo.gift_id)
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    ds.color = Color.parseColor("#FF00BBFF")
                                    ds.isUnderlineText = false
                                }
                            }, range.first, range.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                } else {
                    // Sent entries never show the donor line, because the recipient link is built
                    // into tvTypeDesc instead.
                    view!!.findViewById<TextView>(R.id.tvDonateUser).setShow(false)
                    val sendStr = this@MyCoinAdapter.activity.getString(
                        R.string.Diamond_BalanceSendGift,
                        toName,
                        giftInfo.name,
                        giftInfo.amount.toString() + " "
                    )
                    // The recipient link starts at the first match of toName. If the gift name or
                    // amount contained that name earlier in the string, that earlier occurrence
                    // would be linked instead.
                    val range = sendStr.indexOf(toName).let {
                        it..it + toName.length
                    }
                    view!!.findViewById<TextView>(R.id.tvTypeDesc).text =
                        SpannableString(sendStr).apply {
                            setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    ActivityUtils.ToolBarActivity.entryFragment(
                                        this@MyCoinAdapter.activity,
                                        ActivityUtils.ToolBarActivity.FragmentEnum.UserInfo,
                                        Bundle().apply {
                                            // Tapping the recipient opens the profile of to_user.
                                            putInt(IntentKeys.USER_ID, giftInfo.to_user)
                                        }
                                    )
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    ds.color = Color.parseColor("#FF00BBFF")
                                    ds.isUnderlineText = false
                                }
                            }, range.first, range.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // the gift name closes the text
                            setSpan(object : ClickableSpan() {
                                // This span does not override updateDrawState, so it keeps
                                // ClickableSpan's default link colour and underline, unlike the
                                // spans above.
                                override fun onClick(widget: View) {
                                    showGiftDialog(giftInfo.gift_id)
                                }
                            }, sendStr.length - giftInfo.name.length, sendStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                }
                // This is set once after either branch, so clicks work for both the received and
                // the sent layouts.
                view!!.findViewById<TextView>(R.id.tvTypeDesc).movementMethod =
                    LinkMovementMethod.getInstance()
            } else {
                // Non-gift rows reset the donor line and show the plain text. Recycled rows
                // therefore drop the spans a gift entry left on them.
                view!!.findViewById<TextView>(R.id.tvDonateUser).visibility = View.GONE

                view!!.findViewById<TextView>(R.id.tvTypeDesc).text =
                    item.text
            }
        }
    }


    /**
     * This keeps the most recent gift dialog so that the next tap can close it before opening a
     * new one.
     */
    var dialog: Dialog? = null
    @SuppressLint("SetTextI18n")
    private fun showGiftDialog(giftId: Int) {
        // The request is made before any dialog code runs, so an older dialog is only dismissed
        // once details have been fetched.
        activity.main {
            val detail = iPost.getReceivedGifts(giftId).checkAndGet()
            // Dismissing first prevents gift dialogs from stacking when the user taps several gift
            // names in a row.
            if (dialog != null) {
                dialog!!.dismiss()
            }
            dialog = DialogUtil.showCenterDialog(
                activity, R.layout.dialog_received_gift_layout
            ) { view ->
                view.findViewById<ImageView>(R.id.ivPreview)
                    .loadUrl(detail.video?.cover?.small_url ?: "")

                view.findViewById<TextView>(R.id.tv_gift_name).text = detail.name
                view.findViewById<TextView>(R.id.tv_gift_desc).text = detail.des
                // The price is the coin value rendered through a string template.
                view.findViewById<TextView>(R.id.tv_gift_price).text = "${detail.coin}"

                // A status of 0 hides tvSellingInHot and shows tvXiaJia with statxt and the dotted
                // line. Any other status shows tvSellingInHot with statxt and hides the other two.
                // Both branches set all three views.
                if (detail.status == 0) {
                    view.findViewById<TextView>(R.id.tvSellingInHot).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvXiaJia).apply {
                        visibility = View.VISIBLE
                        text = detail.statxt
                    }
                    view.findViewById<View>(R.id.dotted_line).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.tvSellingInHot).apply {
                        visibility = View.VISIBLE
                        text = detail.statxt
                    }
                    view.findViewById<TextView>(R.id.tvXiaJia).apply {
                        visibility = View.GONE
                    }
                    view.findViewById<View>(R.id.dotted_line).visibility = View.GONE
                }
            }

        }
    }
}
