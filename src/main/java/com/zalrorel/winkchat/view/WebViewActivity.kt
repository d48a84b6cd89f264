/*
 * Screen that loads a URL passed in its intent into a WebView with JavaScript on, and sends Back
 * through the page history first.
 */
package com.zalrorel.winkchat.view

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.zalrorel.winkchat.R

/**
 * A plain web page: the "url" extra, under the "title" extra or, without one, the page's own title.
 */
class WebViewActivity : BaseActivity() {
    private lateinit var webView: WebView

    override fun getLayoutId(): Int = R.layout.activity_html_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = findViewById<TextView>(androidx.media.R.id.title)
        val givenTitle = intent.getStringExtra("title")
        // The title is set straight away, possibly to null. onPageFinished overwrites it with the
        // page's title only when no title was passed.
        title.text = givenTitle
        findViewById<android.view.View>(com.zalrorel.winkchat.store2.R.id.ivBack).setOnClickListener { onBackPressed() }
        webView = findViewById(com.zalrorel.winkchat.store2.R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                if (givenTitle.isNullOrEmpty()) title.text = view.title
            }
        }
        // Without a "url" extra the method returns here and the page stays empty.
        webView.loadUrl(intent.getStringExtra("url") ?: return)
    }

    override fun onBackPressed() {
        // Back steps through the WebView's history until none is left, then closes the screen.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
