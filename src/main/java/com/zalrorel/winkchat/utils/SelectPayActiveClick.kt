/*
 * Handles a tap on the activity row of a pay dialog. When haveActive is true, it opens
 * SelectActiveDialog with the owner's activity data and rewrites the price, activity and coupon
 * views from the answer. Choosing the activity also clears the coupon selection in PayUtil.
 * Declining only hides the activity price and leaves the coupon state alone.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.SelectActiveDialog
import kotlin.jvm.internal.Ref

class SelectPayActiveClick(val v: View, val time: Int, interval:Int, private val owner:SelectPayState
                           , private val haveActive:Boolean, private val tvActive:Ref.ObjectRef<Any?>, private val tvOri:Ref.ObjectRef<Any?>
                           , private val tvActiveDetail:Ref.ObjectRef<Any?>, private val tvCouponDetail:TextView
                           , private val haveCoupon:Boolean, private val tvCoupon:TextView, private val itView:View) : OnPreventRepeatedClickListener(interval){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            // A null view is only reported, and the dialog logic below still runs.
            uploadNullPointerException()
        }
        // When there is no activity the tap does nothing at all.
        if (haveActive) {
            // The dialog is seeded with the current PayUtil.useActive and calls back with the
            // user's new choice.
            SelectActiveDialog().show(owner.activity, PayUtil.useActive, owner.st, owner.et, owner.active) {
                // This is stored before any view is touched, because the visibility lines below
                // read PayUtil.useActive rather than it.
                PayUtil.useActive = it

                if (it) {
                    // Picking the activity drops any chosen coupon. The original price gets a ¥
                    // prefix on every channel but google, so an originalPrice of 30 shows "¥30",
                    // or "30" on google.
                    PayUtil.couponID = null
                    (tvActive.element as TextView).text = owner.active
                    (tvOri.element as TextView).text = "${if ("google" == UpdateUtil.getChannel()) "" else "¥"}${owner.originalPrice}"
                    (tvActive.element as TextView).isShow = PayUtil.useActive
                    (tvOri.element as TextView).isShow = PayUtil.useActive
                    (tvActiveDetail.element as TextView).text = owner.active
                    (tvActiveDetail.element as TextView).setTextColor(R.color.use_active_coupon.toColor())

                    PayUtil.useCoupon = false
                    // The coupon count comes from couponNum on a nullable userInfo. Without
                    // coupons, the no-coupon text is used instead.
                    tvCouponDetail.text = if (haveCoupon) format(R.string.RedPacket_HaveCouponCount.toText(), UserManager.getInstance().userInfo?.couponNum).toString() else R.string.RedPacket_NowNoCoupon.toText()
                    tvCouponDetail.setTextColor(R.color.not_use_active_coupon.toColor())
                    tvCoupon.isShow = false

                    // tvCoin must exist inside itView, because the findViewById result is used
                    // without a check.
                    if (owner.isCoin) {//如果是金币，就显示活动后的金币
                        itView.apply {
                            findViewById<TextView>(R.id.tvCoin).text = "${owner.coin}${R.string.Common_Coin.toText()}"
                        }
                    }
                }
                else {//如果活动没使用，隐藏活动价并显示未参加活动
                    (tvActive.element as TextView).isShow = PayUtil.useActive
                    (tvOri.element as TextView).isShow = PayUtil.useActive
                    (tvActiveDetail.element as TextView).text = R.string.RedPacket_UnJoinActivity.toText()
                    (tvActiveDetail.element as TextView).setTextColor(R.color.not_use_active_coupon.toColor())

                    // Declining restores old_coin, so repeated toggles switch between the two
                    // amounts rather than compounding them.
                    if (owner.isCoin) {//如果是金币，就显示原来的金币
                        itView.apply {
                            findViewById<TextView>(R.id.tvCoin).text = "${owner.old_coin}${R.string.Common_Coin.toText()}"
                        }
                    }
                }
            }
        }
    }
}
