/*
 * Launch helpers for the device browser, the app's web screen, or any activity by class.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zalrorel.winkchat.view.WebViewActivity

/**
 * Opens [url] in the device's browser.
 */
fun openBrowser(context: Context, url: String?) {
    // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Opens [url] in the app's web screen under [title].
 */
fun jumpWebViewActivity(context: Context, title: String?, url: String?) {
    // The web screen reads its page from the "title" and "url" extras; no new-task flag is added
    // here, so context should be an activity.
    context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("title", title).putExtra("url", url))
}

fun Context.openWebView(title: String?, url: String?) = jumpWebViewActivity(this, title, url)

fun Context.skipActivity(cls: Class<*>) = startActivity(Intent(this, cls))
