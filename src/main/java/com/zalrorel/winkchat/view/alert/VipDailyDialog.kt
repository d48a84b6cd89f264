/*
 * Shows a one-off dialog that announces num coins using the Coin_CongraGetCoin format. The window
 * background is transparent, touches outside do not close it, and only tv_know dismisses it.
 */
package com.zalrorel.winkchat.view.alert

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.zalrorel.winkchat.R

class VipDailyDialog(context: Context,var num:Int) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_daily)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.tv1).text = String.format(context.getString(R.string.Coin_CongraGetCoin),num)
        findViewById<TextView>(R.id.tv_know).setOnClickListener {
            dismiss()
        }
    }
}
