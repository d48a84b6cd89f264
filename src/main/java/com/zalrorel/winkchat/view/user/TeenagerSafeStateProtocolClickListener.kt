/*
 * Opens the teen-mode statement page in WebViewActivity when the protocol text is tapped. The
 * activity that starts it is resolved from the text view through getActivity, and the page address
 * is passed in the url extra.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.WebViewActivity

class TeenagerSafeStateProtocolClickListener(v: View, private val textView: TextView) : OnPreventRepeatedClickListener(500) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        getActivity(textView).let {
            val intent = Intent(it, WebViewActivity::class.java).apply {
                putExtra("url", "https://assets.chatapp.example/h5/teenmode.html")
            }
            it.startActivity(intent)
        }
    }
}
