/*
 * Opens the privacy agreement page in QiPaHtmlActivity when the content line of
 * UserPrivacyInitView's dialog is tapped, using the owner's activity to start it.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.settings.QiPaHtmlActivity

class UserPrivacyClickListener internal constructor(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val owner: UserPrivacyInitView
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        val it = owner.activity
        // The title comes from the AboutUs_Privacy string and the agreement page address is passed
        // as well, both under QiPaHtmlActivity's own TITLE and URL keys; a null view does not stop
        // the launch.
        it.startActivity(
            Intent(
                it,
                QiPaHtmlActivity::class.java
            ).putExtra(QiPaHtmlActivity.TITLE, R.string.AboutUs_Privacy.toText())
                .putExtra(
                    QiPaHtmlActivity.URL,
                    "https://assets.app.example/h5/home/Agreement.html?type=2"
                )
        )
    }
}
