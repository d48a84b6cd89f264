/*
 * Handles a tap on the coupon row of a pay dialog by opening SelectCouponDialog for the owner's
 * activity. A returned coupon with a non-zero id becomes the selected coupon in PayUtil and turns
 * off the activity. Anything else clears the coupon and leaves the activity state as it was. The
 * ObjectRef fields must hold TextViews when the dialog answers, since each one is cast on use.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CouponBean
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.SelectCouponDialog
import kotlin.jvm.internal.Ref

class SelectPayCouponClick(val v: View, val time: Int, interval:Int, private val owner:SelectPayState
                            , private val tvCouponDetail:TextView, private val tvCoupon:TextView
                            , private val tvActive:Ref.ObjectRef<Any?>, private val tvOri:Ref.ObjectRef<Any?>
                            , private val haveActive:Boolean, private val tvActiveDetail:Ref.ObjectRef<Any?>
                            , private val itView:View) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported, and the dialog still opens.
        if (v == null) {
            uploadNullPointerException()
        }
        SelectCouponDialog().show(owner.activity) {it: CouponBean? ->
            if (it != null && it.id != 0) {
                PayUtil.couponID = it.id
                PayUtil.useCoupon = true

                // Both coupon labels show the coupon's coin amount. For example, a coin of 50
                // shows "50" between the localized add-coin and coin words.
                tvCouponDetail.text = "${R.string.Coupon_AddCoin.toText()} ${it.coin} ${R.string.Common_Coin.toText()}"
                tvCoupon.isShow = true
                tvCoupon.text = "${R.string.Coupon_AddPay.toText()} ${it.coin} ${R.string.Common_Coin.toText()}"

                // Coupon and activity are exclusive, so the activity flag is cleared before the
                // visibility lines read it back.
                PayUtil.useActive = false
                (tvActive.element as TextView).isShow = PayUtil.useActive
                (tvOri.element as TextView).isShow = PayUtil.useActive
                //判断是否有活动，以便显示
                if (haveActive) {//如果有活动，显示未参加活动
                    (tvActiveDetail.element as TextView).text = R.string.RedPacket_UnJoinActivity.toText()
                    // Without this, the coin label would keep the discounted activity amount after
                    // the activity was dropped.
                    if (owner.isCoin) {//如果是金币，就显示原来的金币
                        itView.apply {
                            findViewById<TextView>(R.id.tvCoin).text = "${owner.old_coin}${R.string.Common_Coin.toText()}"
                        }
                    }
                }
                else {//如果没有活动就显示没有活动
                    (tvActiveDetail.element as TextView).text = R.string.RedPacket_NowNoActivity.toText()
                }
                (tvActiveDetail.element as TextView).setTextColor(R.color.not_use_active_coupon.toColor())
                tvCouponDetail.setTextColor(R.color.use_active_coupon.toColor())
            }
            else {
                // Unlike the activity handler, this always uses the coupon-count text, whether or
                // not the user has coupons.
                PayUtil.useCoupon = false
                tvCouponDetail.text = format(R.string.RedPacket_HaveCouponCount.toText(), UserManager.getInstance().userInfo?.couponNum).toString()
                tvCoupon.isShow = false
                PayUtil.couponID = null
                tvCouponDetail.setTextColor(R.color.not_use_active_coupon.toColor())
            }
        }
    }
}
