/*
 * Exposes methods a page's script can call on the object registered under jsInterfaceName, and
 * hands every piece of work to HandlerPool.post, where parsing and UI changes happen. Requests to
 * open screens go straight to the activity or to JumpTargetUtils. Share, VIP, right-menu and
 * login-callback requests are passed to the Callback the host sets. Until setCallback is called,
 * or after release, a null callback makes those requests do nothing.
 */
package com.zalrorel.winkchat.view.web

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.JumpTargetUtils
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.web.bean.RightMenu
import com.zalrorel.winkchat.view.web.bean.ShareInfo

/**
 * The bridge a web page calls as window.[jsInterfaceName]: it opens the app's screens, shares, asks
 * for VIP, sets the right menu and names the script to run after sign-in. Each call runs on the
 * main thread.
 */
class JavaScriptParse(private val activity: BaseActivity) {

    /**
     * Implemented by the screen that hosts the page; in this class every method is invoked from
     * inside a HandlerPool.post block, never directly from the bridge call.
     */
    interface Callback {
        fun setRightMenu(menu: RightMenu?)
        fun openShareDialog()
        fun openShareDialog(shareInfo: ShareInfo)
        fun openVipDialog()
        fun setLoginJsCallback(callbackName: String)
    }

    private var webView: WebView? = null
    private var callback: Callback? = null
    /**
     * Read by getActiveUid, where a null here reaches the page as an empty string.
     */
    private var activeUid: String? = null

    fun setWebView(webView: WebView) {
        this.webView = webView
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setActiveUid(uid: String?) {
        activeUid = uid
    }

    /**
     * After this, share, openVip, setRightMenu and setLoginCallback find a null callback and do
     * nothing, while openActivity and jump still use the activity, which is held for the bridge's
     * whole life.
     */
    fun release() {
        webView = null
        callback = null
    }

    /** The user the page was opened for, if any. */
    @JavascriptInterface
    fun getActiveUid(): String = activeUid ?: ""

    /** A link opens in the app's web page screen; other targets are the app's screens. */
    @JavascriptInterface
    fun openActivity(target: String?) {
        // A null target from the page is dropped before anything is posted.
        target ?: return
        HandlerPool.post {
            if (target.startsWith("http")) activity.startActivity(HtmlActivity.Builder(target).build(activity))
        }
    }

    /** One of the app's screens, by the name JumpTargetUtils knows, with its JSON data. */
    @JavascriptInterface
    fun jump(target: String, data: String?) {
        // data is parsed with fastjson only when present, so a null reaches JumpTargetUtils as a
        // null object; malformed JSON throws inside the posted block, not in the bridge call.
        HandlerPool.post { JumpTargetUtils.jump(activity, target, data?.let { JSON.parseObject(it) }) }
    }

    @JavascriptInterface
    fun share(json: String?) {
        HandlerPool.post {
            // Null or empty json opens the default share dialog; otherwise fastjson fills a
            // ShareInfo, so {"title":"x"} leaves iconUrl, linkUrl and desc null.
            if (json.isNullOrEmpty()) callback?.openShareDialog()
            else callback?.openShareDialog(JSON.parseObject(json, ShareInfo::class.java))
        }
    }

    @JavascriptInterface
    fun openVip() {
        HandlerPool.post { callback?.openVipDialog() }
    }

    @JavascriptInterface
    fun setRightMenu(json: String?) {
        // A null json is passed on as a null RightMenu rather than skipped, so the callback
        // decides what no menu means.
        HandlerPool.post { callback?.setRightMenu(json?.let { JSON.parseObject(it, RightMenu::class.java) }) }
    }

    @JavascriptInterface
    fun setLoginCallback(name: String) {
        // The name is stored by the callback as given; nothing here checks it.
        HandlerPool.post { callback?.setLoginJsCallback(name) }
    }

    companion object {
        const val jsInterfaceName = "winkchat"
    }
}
