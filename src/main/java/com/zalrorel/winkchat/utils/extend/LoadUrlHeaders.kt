/*
 * Supplies Glide request headers that are rebuilt in a new map on every getHeaders call, so the
 * timestamp, language, token and signature reflect the current moment and user.
 */
package com.zalrorel.winkchat.utils.extend

import com.bumptech.glide.load.model.Headers
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.retrofit.Sha1
import com.zalrorel.winkchat.utils.LanguageManager

internal object LoadUrlHeaders : Headers {
    override fun getHeaders(): MutableMap<String, String> {
        val headersMap = HashMap<String, String>()
        // Epoch seconds, for example 1700000000123 ms gives 1700000000; the same value is reused
        // for sign so that it matches the timestamp header.
        val time = System.currentTimeMillis() / 1000
        headersMap["timestamp"] = "$time"
        headersMap["appkey"] = "YOUR_APP_KEY"
        headersMap["Accept-Language"] = LanguageManager.getAppCode()
        headersMap["token"] = UserManager.getInstance().token
        headersMap["sign"] = Sha1.getSecurityAppKey("/v1/redirect/avatar", time, "YOUR_APP_SECRET")
        return headersMap
    }
}
