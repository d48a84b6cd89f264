/*
 * Checks a custom coin amount typed as text and, if it is at least 30, hides the keyboard and
 * starts payment through PayUtil.selectPay. After the payment succeeds, it logs an event and posts
 * ChargeSuccessEvent on RxBus2.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ChargeSuccessEvent
import com.zalrorel.winkchat.utils.extend.showToast

/**自定义钱包金额类
 *
 */
private class CustomMoneyInputHandler(private val activity: Activity, private val mId:String, private val rootView:View): (String) -> Unit {
    override fun invoke(otherMoney: String) {
        // Text that is not a number, or is too large for an Int, becomes 0 and falls into the
        // first branch.
        val otherMoneyNum = otherMoney.toIntOrNull() ?: 0
        when{
            otherMoneyNum <= 0 -> showToast(R.string.Wallet_InputCorrectNumMoney)
            otherMoneyNum < 30 -> DialogUtil.showActionDialog(activity, activity.getString(R.string.Wallet_CustomMoneyNumNotLessThan30), activity.getString(R.string.Common_Sure))
            else -> {
                KeyBoardUtil.HideKeyboard(rootView.findViewById<EditText>(R.id.etOtherMoney))
                // For 50, the product id is "cn.winkchat.custompay50", the second value is "5000"
                // (appending "00" multiplies it by 100), and the third is "50"; mId must parse as
                // an Int.
                PayUtil.selectPay(
                    activity,
                    "cn.winkchat.custompay" + otherMoneyNum,
                    "" + otherMoneyNum + "00",
                    otherMoneyNum.toString(),
                    isCoin = true,
                    payPositionId = mId.toInt(),
                    okListener = {
                        activity.actionEvent("click_gold_pay", "对象所在页面" - "金币快捷充值页面")
                        RxBus2.getInstance().post(ChargeSuccessEvent())
                    }
                )
            }
        }
    }
}
