/*
 * Fills in the pay-method layout: the activity discount, coupon and coin or day rows, the price,
 * and the payment-method choice, then wires each row to its click handler. It resets the shared
 * PayUtil flags useActive and useCoupon first, so each run starts with no coupon applied. The
 * active and coupon handlers receive each other's views, some wrapped in Ref.ObjectRef holders by
 * ref, so either can update both rows. The payment-method choice is saved in the CONFIG store
 * under pay_mode and restored on the next run. The google channel drops the ¥ sign and shows
 * Google Pay in place of the Wx row.
 */
package com.zalrorel.winkchat.utils

import kotlin.jvm.internal.Ref
import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toSizeSpan
import com.zalrorel.winkchat.utils.extend.toText

/**
 * Each click handler receives this object as its state argument.
 */
class SelectPayInitView(val activity: Activity, val originalPrice:String, val couponNum:Int, val active:String, val isCoin:Boolean, val st:Int,
                        val et:Int, val coin:String, val old_coin:Int, val money:String, val payPositionId:Int,
                        val id:String, val listener: PostRequest.onCallbackListener): InitView {

    /**
     * 选择支付方式布局
     */
    override fun initView(view: View) {
        // PayUtil is shared, so both flags are reset before use; useActive is overwritten below
        // once the original price has been checked.
        PayUtil.useActive = true
        PayUtil.useCoupon = false
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clears PayUtil's shared dialog reference and then reports the cancel through
                // cancelPayMd.
                PayUtil.dialog?.dismiss()
                PayUtil.dialog = null
                PayUtil.cancelPayMd(activity)
            }

        })

        // The discount applies only to a non-empty price other than "0"; for example "0" or ""
        // hide the active row, its arrow and the struck-through price.
        val isUseActive = !originalPrice.isEmpty() && "0" != originalPrice
        val isUseCoupon = couponNum > 0
        PayUtil.useActive = isUseActive
        // The strike-through marks tv_ori as the pre-discount price.
        view.findViewById<TextView>(R.id.tv_ori).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG  //从中间穿过横线

        //***** 活动使用 *****
        view.findViewById<TextView>(R.id.tv_active).text = active
        // For example, originalPrice "30" shows "30" on the google channel and "¥30" elsewhere.
        view.findViewById<TextView>(R.id.tv_ori).text = (if (UpdateUtil.getChannel() == "google") "" else "¥") + originalPrice
        view.findViewById<TextView>(R.id.tv_active).setShow(isUseActive)
        view.findViewById<TextView>(R.id.tv_ori).setShow(isUseActive)

        //***** 优惠券使用 *****
        view.findViewById<TextView>(R.id.tv_coupon).text = ""
        // useCoupon was just set to false, so the coupon row starts hidden.
        view.findViewById<TextView>(R.id.tv_coupon).setShow(PayUtil.useCoupon)

        //***** 情侣币 *****
        view.findViewById<LinearLayout>(R.id.ll1).setShow(isCoin)

        //***** 箭头设置 *****
        view.findViewById<ImageView>(R.id.iv_active_arrow).setShow(isUseActive)

        //***** 活动 *****
        view.findViewById<TextView>(R.id.tv_active_detail).isEnabled = isUseActive
        view.findViewById<TextView>(R.id.tv_active_detail).text = if (isUseActive) active else R.string.RedPacket_NowNoActivity.toText()
        view.findViewById<TextView>(R.id.tv_active_detail).setTextColor(if (isUseActive) R.color.use_active_coupon.toColor() else R.color.not_use_active_coupon.toColor())
        // The active handler gets this state, the coupon views and isUseCoupon, so turning the
        // discount on or off can also change the coupon row.
        view.findViewById<TextView>(R.id.tv_active_detail).setOnClickListener(SelectPayActiveClick(view.findViewById(R.id.tv_active_detail), 500, 500, this, isUseActive, ref(view, R.id.tv_active), ref(view, R.id.tv_ori),
            ref(view, R.id.tv_active_detail), view.findViewById(R.id.tv_coupon_detail), isUseCoupon, view.findViewById(R.id.tv_coupon), view))

        //***** 优惠券 *****
        view.findViewById<ImageView>(R.id.iv_coupon_arrow).setShow(isUseCoupon)
        view.findViewById<TextView>(R.id.tv_coupon_detail).isEnabled = isUseCoupon
        // PayUtil.useCoupon is still false here, so the label starts in the not-in-use colour even
        // when coupons exist.
        view.findViewById<TextView>(R.id.tv_coupon_detail).setTextColor(if (PayUtil.useCoupon) R.color.use_active_coupon.toColor() else R.color.not_use_active_coupon.toColor())
        // The count shown comes from the current user's couponNum, not the couponNum constructor
        // argument.
        view.findViewById<TextView>(R.id.tv_coupon_detail).text = if (isUseCoupon) R.string.RedPacket_HaveCouponCount.toText().format(UserManager.getInstance().userInfo?.couponNum).toString() else R.string.RedPacket_NowNoCoupon.toText()
        view.findViewById<TextView>(R.id.tv_coupon_detail).setOnClickListener(SelectPayCouponClick(view.findViewById(R.id.tv_coupon_detail), 500, 500, this,
            view.findViewById(R.id.tv_coupon_detail), view.findViewById(R.id.tv_coupon),
            ref(view, R.id.tv_active), ref(view, R.id.tv_ori)
            ,isUseActive, ref(view, R.id.tv_active_detail), view))

        // A coin purchase labels the amount as coins, otherwise as days; for example coin "30"
        // reads as 30 followed by the Common_Coin or Time_Day2 text.
        view.findViewById<TextView>(R.id.tvCoin).text = coin + if (isCoin) R.string.Common_Coin.toText() else R.string.Time_Day2.toText()
        // getTwoPointString formats the money; outside google a ¥ prefix is added and
        // toSizeSpan(0..1, 0.5f) shrinks the leading range.
        view.findViewById<TextView>(R.id.tvMoney).text = if (UpdateUtil.getChannel() == "google") {
            money.getTwoPointString()
        }else {
            ("¥" + money.getTwoPointString()).toSizeSpan(0..1, 0.5f)
        }

        // The google channel reuses the Ali row for Google Pay and hides the Wx row, the pay_mode
        // section and tv_1.
        if(UpdateUtil.getChannel() == "google") {
            view.findViewById<LinearLayout>(R.id.llWxPay2).setShow(false)
            view.findViewById<ImageView>(R.id.ivAliPay2).setImageResource(R.mipmap.icon_googlepay)
            view.findViewById<TextView>(R.id.tvAliPay2).text = R.string.Pay_TypeOfGoogle.toText()
            view.findViewById<LinearLayout>(R.id.ll_pay_mode).setShow(false)
            view.findViewById<TextView>(R.id.tv_1).setShow(false)
        }

        // A stored true selects the Ali row; false or no stored value selects the Wx row, so Wx is
        // the default.
        if (readSP(SPFileName.CONFIG, "pay_mode", false)) {
            view.findViewById<LinearLayout>(R.id.llAliPay2).isSelected = true
            view.findViewById<LinearLayout>(R.id.llWxPay2).isSelected = false
        } else {
            view.findViewById<LinearLayout>(R.id.llAliPay2).isSelected = false
            view.findViewById<LinearLayout>(R.id.llWxPay2).isSelected = true
        }

        // Each row saves the choice at once, so the same row is selected the next time this layout
        // is filled in.
        view.findViewById<LinearLayout>(R.id.llAliPay2).setOnClickListener {
            writeSP(SPFileName.CONFIG, "pay_mode" to true)
            view.findViewById<LinearLayout>(R.id.llAliPay2).isSelected = true
            view.findViewById<LinearLayout>(R.id.llWxPay2).isSelected = false
        }
        view.findViewById<LinearLayout>(R.id.llWxPay2).setOnClickListener {
            writeSP(SPFileName.CONFIG, "pay_mode" to false)
            view.findViewById<LinearLayout>(R.id.llAliPay2).isSelected = false
            view.findViewById<LinearLayout>(R.id.llWxPay2).isSelected = true
        }

        // The pay handler gets the whole layout and this state, so it can read the row selection
        // and discount choices made above.
        view.findViewById<TextView>(R.id.tvOk).setOnClickListener(
            SelectPayPayClick(
                view.findViewById(R.id.tvOk),
                500, 500, this,
                view
            )
        )
    }
}

/**
 * The pay dialog's state, as its click handlers read it.
 */
typealias SelectPayState = SelectPayInitView

/**
 * The view [id] inside [view], held where the click handlers read it.
 */
private fun ref(view: View, id: Int) = Ref.ObjectRef<Any?>().apply { element = view.findViewById<View>(id) }
