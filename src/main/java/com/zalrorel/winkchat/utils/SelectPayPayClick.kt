/*
 * Starts a payment when the pay button is tapped. It first sends a pay_gold event labelled by
 * owner.payPositionId, then picks the payment route. On the google channel it always uses
 * getGoogleInfo. Elsewhere it uses whichever of the llAliPay2 or llWxPay2 rows is selected, or
 * shows a toast if neither is. Each started payment shows loading and then dismisses and clears
 * the shared PayUtil.dialog.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelectPayPayClick(val v: View, val time: Int, interval:Int, private val owner:SelectPayState
                        , private val itView:View) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported, and the payment flow continues.
        if (v == null) {
            uploadNullPointerException()
        }
        // The position id maps to a fixed label, such as 24 for the 1v1 entry. Any id not listed
        // falls into the "other position" label.
        owner.activity.actionEvent("pay_gold", minus("充值入口", when (owner.payPositionId) {
            15 -> {
                "私密卡片"
            }
            26 -> {
                "私密照片"
            }
            25 -> {
                "私密视频"
            }
            84 -> {
                "私密动态"
            }
            24 -> {
                "发起1v1"
            }
            32 -> {
                "语音房间送礼物"
            }
            85 -> {
                "发布邀约"
            }
            else -> {
                "其他位置"
            }
        }))
        // The channel is compared to "google" exactly, so any other value takes the domestic
        // branch.
        if (UpdateUtil.getChannel() == "google") {
            owner.activity.showLoading()
            PayUtil.md(owner.isCoin, owner.money, owner.coin, owner.activity, "谷歌支付")
            // The amount passed is the tvMoney text as displayed, not a value taken from owner.
            PayUtil.getGoogleInfo(owner.payPositionId, owner.id, itView.findViewById<TextView>(R.id.tvMoney).text.toString(), PayUtil.receiver_uid, PayUtil.message, owner.activity, owner.listener)
            // Clearing the reference after dismiss keeps PayUtil.dialog from pointing at a closed
            // dialog.
            PayUtil.dialog?.dismiss()
            PayUtil.dialog = null
        }
        else {//国内
            when {
                // Alipay is checked first, so if both rows were selected it would win.
                itView.findViewById<LinearLayout>(R.id.llAliPay2).isSelected -> {//支付宝
                    owner.activity.showLoading()
                    PayUtil.md(owner.isCoin, owner.money, owner.coin, owner.activity, "支付宝")
                    PayUtil.getAliPayInfo(owner.id, owner.payPositionId, listener = owner.listener)
                    PayUtil.dialog?.dismiss()
                    PayUtil.dialog = null
                }
                itView.findViewById<LinearLayout>(R.id.llWxPay2).isSelected -> {//微信
                    // When checkBrowser returns false for the WeChat package, only a toast is
                    // shown and no request starts.
                    if (!owner.activity.checkBrowser("com.tencent.mm")) {
                        owner.activity.getString(R.string.Pay_InstallWechatClientTip).showToast()
                    }
                    else {
                        owner.activity.showLoading()
                        PayUtil.getWxPayInfo(owner.id, owner.payPositionId, listener = owner.listener)
                        PayUtil.dialog?.dismiss()
                        PayUtil.dialog = null
                        // Here md runs after the dialog is cleared, while the other branches call
                        // it before the request.
                        PayUtil.md(owner.isCoin, owner.money, owner.coin, owner.activity, "微信")
                    }
                }
                else -> {//未选择支付方式
                    R.string.Pay_SelectPay.showToast()
                }
            }
        }
    }
}
