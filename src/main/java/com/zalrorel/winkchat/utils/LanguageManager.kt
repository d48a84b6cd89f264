/*
 * Decides the app's language and applies it. getAppCode and getAppLocale derive the locale from
 * preferences, setLanguage and attachBaseContext push it into resources, and the packet map,
 * filled from storage by initLanguage or from the server, overrides strings through
 * LanguageResources. The stored packet keeps the code it was fetched for, so checkLanguage fetches
 * again only after the language changes. The map is read from any thread, hence the concurrent
 * map.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.model.beans.LanguageContentBean
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's language: the code the user picked (kept in the "language" preferences, the system's
 * when none), the locale every screen is created in, and the server's language packet, whose
 * texts replace the app's strings of the same names.
 */
object LanguageManager {
    private const val FILE = "language"
    private val packet = ConcurrentHashMap<String, String>()

    /**
     * The code of the app's language, e.g. "en" or "zh-tw".
     */
    @JvmStatic
    fun getAppCode(): String = SPUtil.readString(FILE, "code").takeUnless { it.isNullOrEmpty() } ?: Locale.getDefault().language

    @JvmStatic
    fun getAppLocale(): Locale {
        // Splitting on '-' or '_' turns "zh-tw" into Locale("zh", "TW") and "en" into
        // Locale("en"); any third part is dropped.
        val parts = getAppCode().split("-", "_")
        return if (parts.size > 1) Locale(parts[0], parts[1].uppercase(Locale.US)) else Locale(parts[0])
    }

    fun isChinese(): Boolean = getAppLocale().language == "zh"

    fun isEnglish(): Boolean = getAppLocale().language == "en"

    /**
     * Right-to-left languages such as Arabic or Hebrew make this false.
     */
    fun isLTR(context: Context): Boolean = TextUtils.getLayoutDirectionFromLocale(getAppLocale()) == View.LAYOUT_DIRECTION_LTR

    /**
     * Makes [code] the app's language and applies [locale] to [context]'s resources.
     */
    @JvmStatic
    fun setLanguage(context: Context, locale: Locale, code: String) {
        // The code is saved before anything is applied, so a screen recreated right after reads
        // the new language.
        SPUtil.write(FILE, "code", code)
        // Setting the default also changes number and date formatting that uses the default
        // locale.
        Locale.setDefault(locale)
        val res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        // updateConfiguration rewrites these resources in place; screens created later get the
        // locale from attachBaseContext.
        res.updateConfiguration(config, res.displayMetrics)
    }

    /**
     * A screen's base context, in the app's language.
     */
    fun attachBaseContext(base: Context?): Context? {
        base ?: return null
        // A copy of the configuration is edited so the base context's own resources stay
        // untouched.
        val config = Configuration(base.resources.configuration)
        config.setLocale(getAppLocale())
        config.setLayoutDirection(getAppLocale())
        return base.createConfigurationContext(config)
    }

    /**
     * A web view resets its screen to the system's language on creation; this puts the app's
     * back.
     */
    @JvmStatic
    fun initWebViewActivity(activity: Activity) = setLanguage(activity, getAppLocale(), getAppCode())

    /**
     * Loads the stored language packet; it runs once as the app starts.
     */
    fun initLanguage() {
        // Only the texts are loaded here; packet_code is left for checkLanguage to compare.
        val json = SPUtil.readString(FILE, "packet")
        if (!json.isNullOrEmpty()) load(JSON.parseObject(json))
    }

    /**
     * Keeps [bean], the server's packet for the app's language, and uses its texts from now on.
     */
    fun handlerLanguageContentBean(context: Context, bean: LanguageContentBean) {
        // The bean is serialised once, and that same JSON is stored and parsed back, so memory and
        // storage hold the same packet.
        val json = JSON.toJSONString(bean)
        SPUtil.write(context, FILE, "packet", json)
        SPUtil.write(context, FILE, "packet_code", getAppCode())
        // Clearing first drops keys the new packet lacks; while it reloads, lookups fall back to
        // the app's own strings.
        packet.clear()
        load(JSON.parseObject(json))
    }

    /**
     * Fetches the packet of the app's language when the one kept is for another language.
     */
    suspend fun checkLanguage(activity: Activity) {
        if (SPUtil.readString(FILE, "packet_code") == getAppCode()) return
        // Asks by language only, so "zh-tw" fetches "zh" while packet_code records "zh-tw"; a null
        // result leaves the old packet in place.
        val bean = iPost.langPacket(getAppLocale().language).getOrNull(showToast = false) ?: return
        handlerLanguageContentBean(activity, bean)
    }

    private fun load(json: JSONObject) {
        // Nesting is flattened: every string leaf, at any depth, is stored under its own key, so a
        // later key of the same name overwrites an earlier one, and numbers, arrays and other
        // values are skipped.
        json.forEach { (key, value) ->
            when (value) {
                is JSONObject -> load(value)
                is String -> packet[key] = value
            }
        }
    }

    /**
     * Resources whose strings come from the language packet where it has one of the same name.
     */
    class LanguageResources(base: Resources) : Resources(base.assets, base.displayMetrics, base.configuration) {
        override fun getText(id: Int): CharSequence {
            // An id with no entry name, or a name the packet lacks, falls back to the normal
            // lookup; a packet text comes back as plain text without styling.
            val name = try {
                getResourceEntryName(id)
            } catch (e: NotFoundException) {
                null
            }
            return name?.let { packet[it] } ?: super.getText(id)
        }
    }
}
