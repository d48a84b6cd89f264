/*
 * Fills a dialog's content view with the register-coin title, the award amount and an SVGA
 * animation, and wires the acknowledge button to close the dialog.
 */
package com.zalrorel.winkchat.view

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.store2.R
import com.zalrorel.winkchat.utils.extend.showSvga
import com.opensource.svgaplayer.SVGAImageView
import kotlin.jvm.internal.Ref

/**
 * alertDialog is a Ref.ObjectRef, so the caller's Dialog reference can be cleared from inside the
 * click handler.
 */
internal class NewUserRegisterCoinInitView(val activity: MainHomeActivity, private val value: Int?,private val alertDialog: Ref.ObjectRef<Dialog?>) : InitView {
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_title).text =
            activity.getString(com.zalrorel.winkchat.R.string.Coin_RegisterCoin)

        // The amount is shown with an "x" prefix, for example value 50 gives "x50".
        view.findViewById<TextView>(com.zalrorel.winkchat.R.id.tv_award_num).text = "x" + value
        var svgaView = view.findViewById<SVGAImageView>(R.id.svgaIv)

        svgaView.showSvga("guang2")
        var newSign = view.findViewById<LinearLayout>(com.zalrorel.winkchat.R.id.newSign)
        // Hides the animation and sign views, dismisses the dialog, then nulls the shared
        // reference; on a later tap the safe call skips the dismiss.
        view.findViewById<View>(com.zalrorel.winkchat.R.id.newSign_iknow).setOnClickListener {
            svgaView.visibility = View.INVISIBLE
            newSign.visibility = View.INVISIBLE
            alertDialog.element?.dismiss()
            alertDialog.element = null
        }
    }

}
