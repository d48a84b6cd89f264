/*
 * Opens HtmlActivity from the Me tab's FAQ item and checks the address its web view loaded. It
 * then calls the JavaScriptParse object registered on that web view directly, as the page's script
 * would, and reads the intents it starts. The second test opens QiPaHtmlActivity with a server
 * path and waits for the page's HTML, which arrives as data rather than as a loaded URL.
 */
package com.zalrorel.winkchat.view.web

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.settings.QiPaHtmlActivity
import com.zalrorel.winkchat.view.settings.SettingAccountBindActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The web pages: the Me tab's FAQ with the bridge its script calls, and a page of the app's own server. */
@RunWith(RobolectricTestRunner::class)
class HtmlActivityTest {
    @Test
    fun faqFromTheMeTabLoadsItsPageAndItsBridgeOpensTheScreensItNames() {
        AppTestHost.logIn(AppTestHost.register("13800002131", "amy"))
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.wd).performClick()
        AppTestHost.idleUntil("the Me tab shows") { home.findViewById<View>(R.id.faq_item) != null }
        home.findViewById<View>(R.id.faq_item).performClick()
        val faq = Robolectric.buildActivity(HtmlActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val web = shadowOf(faq.findViewById<WebView>(com.zalrorel.winkchat.store2.R.id.webView))
        assertEquals("https://assets.messenger.example/h5/faq.html", web.lastLoadedUrl)

        // What the page's script calls on window.winkchat.
        val bridge = web.getJavascriptInterface(JavaScriptParse.jsInterfaceName) as JavaScriptParse
        bridge.jump("BindPhone", null)
        // The main looper is idled before the started intent is read, so anything the bridge
        // posted has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SettingAccountBindActivity::class.java.name, shadowOf(faq).nextStartedActivity.component?.className)
        // The address the script passes ends up in the started intent under
        // HtmlActivity.open_url_key.
        bridge.openActivity("https://assets.messenger.example/h5/invite/award.html")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://assets.messenger.example/h5/invite/award.html",
            shadowOf(faq).nextStartedActivity.getStringExtra(HtmlActivity.open_url_key))

        // The back view finishes the page.
        faq.findViewById<View>(com.zalrorel.winkchat.store2.R.id.ivBack).performClick()
        assertTrue(faq.isFinishing)
    }

    @Test
    fun withdrawalRulesAreThePageTheServerGives() {
        AppTestHost.logIn(AppTestHost.register("13800002132", "amy"))
        // As the earnings screen opens it.
        val intent = Intent(RuntimeEnvironment.getApplication(), QiPaHtmlActivity::class.java)
            .putExtra(QiPaHtmlActivity.TITLE, "Rules").putExtra(QiPaHtmlActivity.URL, "v1/web/withdrawTax")
        // The URL extra is a relative server path, not a full address. The screen shows the HTML
        // it receives through loadDataWithBaseURL, so the wait checks that call's data rather than
        // lastLoadedUrl.
        val rules = Robolectric.buildActivity(QiPaHtmlActivity::class.java, intent).setup().get()
        val web = shadowOf(rules.findViewById<WebView>(R.id.wb))
        AppTestHost.idleUntil("the server's page is shown") {
            web.lastLoadDataWithBaseURL?.data?.contains("<h3>Withdrawal rules</h3>") == true
        }
    }
}
