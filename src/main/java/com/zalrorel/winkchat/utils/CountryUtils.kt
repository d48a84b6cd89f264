package com.zalrorel.winkchat.utils

import android.content.Context
import java.util.Locale

object CountryUtils {
    /**
     * The name of the country with the ISO code [cc], in the app's language; "" when there is no
     * code.
     */
    fun getCountryText(context: Context, cc: String?): String =
        if (cc.isNullOrEmpty()) "" else Locale("", cc).getDisplayCountry(context.resources.configuration.locales[0])
}
