/*
 * Shows a titled page whose HTML is fetched through iPost.getHtml and rendered from a string,
 * instead of letting the WebView load the URL itself. Callers pass the title and URL as intent
 * extras under the TITLE and URL keys. A loading indicator is raised before the fetch. The
 * WebChromeClient clears it a little after the page reports full progress.
 */
package com.zalrorel.winkchat.view.settings

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_qipa_html.*

class QiPaHtmlActivity :BaseActivity(){

    // Intent extra keys that callers use to pass the page title and the address handed to getHtml.
    companion object{
        @JvmStatic
        val TITLE = "title"
        @JvmStatic
        val URL = "url"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_qipa_html
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LanguageManager.initWebViewActivity(this)

        tvTitle.text = intent.getStringExtra(TITLE)

        wb.webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Only full progress clears the indicator, so it stays up through the network
                // fetch and the rendering of the returned HTML.
                if (newProgress == 100){
                    HandlerPool.postDelayed(100){
                        dismissLoading()
                    }
                }
            }
        }

        showLoading(getString(R.string.Common_Loading))

        val url = intent.getStringExtra(URL)
        main {
            val content = iPost.getHtml(url,"light").checkAndGet()
            wb.settings.defaultTextEncodingName = "utf-8";
            // With a null base URL the content is rendered from the string alone; the "utf-8" here
            // matches the default encoding set on the line before.
            wb.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
