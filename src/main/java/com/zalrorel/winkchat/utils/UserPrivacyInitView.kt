/*
 * Fills the privacy-policy dialog: an OK button dismisses through the shared dialog holder, a
 * content line shows a description followed by a colored privacy title and a colon, and four
 * paragraphs come from string resources. Taps on the content line open the agreement page through
 * UserPrivacyClickListener, which is given this object as owner so it can reach the activity.
 */
package com.zalrorel.winkchat.utils

import android.app.AlertDialog
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import kotlin.jvm.internal.Ref

internal class UserPrivacyInitView(
    val activity: FragmentActivity,
    val dialog: Ref.ObjectRef<AlertDialog?>
) : InitView {
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tvOk2).setOnClickListener {
            dialog.element?.dismiss()
        }
        // Besides the span set below, the whole TextView has a click listener, so taps outside the
        // title also open the page.
        view.findViewById<TextView>(R.id.tvContent2)
            .setOnClickListener(UserPrivacyClickListener(view.findViewById(R.id.tvContent2), 500, 500,this))
        
        kotlin.run {
            val builder = StringBuilder()
            builder.append(R.string.Privacy_PolicyDes.toText())
            // start and end bracket the title. For example, with a 10-character description and a
            // 4-character title, start is 10 and end is 14, so the span covers indices 10 to 13
            // and the colon at 14 stays plain.
            val start = builder.length
            builder.append(R.string.AboutUs_Privacy.toText())
            val end = builder.length
            builder.append(":")
            val tvContent = view.findViewById<TextView>(R.id.tvContent2)

            val range = start..end
            val spannable = SpannableString(builder.toString())
            val spanItem =
                UserPrivacyClickSpan(
                    R.color.color_00bbff.toColor(),
                    true,
                    range,
                    this@UserPrivacyInitView
                )
            // Only the privacy policy title part is clickable
            spannable.setSpan(spanItem, range.first, range.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvContent.text = spannable
        }
        // The remaining four paragraphs are plain, unstyled text.
        view.findViewById<TextView>(R.id.tvContent3).text = R.string.Privacy_PolicyContent1.toText()
        view.findViewById<TextView>(R.id.tvContent4).text = R.string.Privacy_PolicyContent2.toText()
        view.findViewById<TextView>(R.id.tvContent5).text = R.string.Privacy_PolicyContent3.toText()
        view.findViewById<TextView>(R.id.tvContent5_2).text = R.string.Privacy_PolicyContent4.toText()
    }
}
