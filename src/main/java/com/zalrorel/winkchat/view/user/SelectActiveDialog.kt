/*
 * Shows a bottom dialog where the user chooses whether to apply an activity; the dialog displays
 * the activity's name and date range and reports the choice through a callback. The choice is held
 * only in the selected flags of two icons. Those flags start from useActive, and tapping either
 * row switches them. Confirm passes the "use" flag to result and dismisses the dialog, while the
 * close icon dismisses it without calling result.
 */
package com.zalrorel.winkchat.view.user

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

import java.text.SimpleDateFormat
import java.util.Date

class SelectActiveDialog {
    /**
     * Kept so the click listeners can dismiss the dialog they belong to; reset to null after each
     * dismissal.
     */
    var dialog: Dialog? = null
    @SuppressLint("SimpleDateFormat")
    fun show(context: Activity, useActive: Boolean, st: Int, et: Int, activeName: String, result: (Boolean)-> Unit){
        dialog = DialogUtil.showBottomDialog(context, R.layout.dialog_select_active, object : InitView {
            override fun initView(view: View) {
                //关闭
                view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : OnPreventRepeatedClickListener(500){
                    override fun onPreventClick(v: View?) {
                        // A null view is handed to uploadNullPointerException, and the dismissal
                        // below still goes ahead.
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        dialog?.dismiss()
                        dialog = null
                    }
                })
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                // st and et are seconds since the epoch, widened to Long before multiplying so the
                // millisecond value cannot overflow Int, e.g. 1700000000 becomes 1700000000000.
                view.findViewById<TextView>(R.id.tv_until_time).text = context.getString(R.string.RedPacket_ActivityDate, sdf.format(Date(st.toLong() *1000)), sdf.format(Date(et.toLong()*1000)))
                view.findViewById<TextView>(R.id.tv_content).text = activeName
                val ivNotUse = view.findViewById<ImageView>(R.id.iv_not_use)
                val ivUse = view.findViewById<ImageView>(R.id.iv_use)

                // Exactly one of the two icons is selected at any time, and the row listeners
                // below keep it that way.
                if(useActive){
                    ivNotUse.isSelected =false
                    ivUse.isSelected = true
                }else{
                    ivNotUse.isSelected =true
                    ivUse.isSelected = false
                }

                // Tapping rl1 chooses "not use"; tapping cl2 chooses "use".
                view.findViewById<RelativeLayout>(R.id.rl1).setOnClickListener {
                    ivNotUse.isSelected = true
                    ivUse.isSelected = false
                }
                view.findViewById<ConstraintLayout>(R.id.cl2).setOnClickListener {
                    ivNotUse.isSelected = false
                    ivUse.isSelected = true
                }
                view.findViewById<TextView>(R.id.tv_ok).setOnClickListener(object :OnPreventRepeatedClickListener(500){
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        // The callback gets true only when the "use" icon is the selected one.
                        result.invoke(ivUse.isSelected)
                        dialog?.dismiss()
                        dialog = null
                    }
                })
            }
        })
        // Back presses cannot close the dialog, so it ends only through the close icon or confirm.
        dialog?.apply {
            setCancelable(false)
            show()
        }
    }
}
