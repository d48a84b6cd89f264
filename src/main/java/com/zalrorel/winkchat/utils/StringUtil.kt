/*
 * Formats text for display: a relative last-online time from localized strings, distances, ages
 * from birthdays, and pinyin spellings of Chinese text.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.R
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import java.util.Calendar
import java.util.Date
import java.util.Locale

object StringUtil {
    @JvmStatic
    fun isEquals(a: String?, b: String?): Boolean = a == b

    /**
     * How long ago [od], the last time online in epoch seconds, was: just now, minutes, hours or
     * days.
     */
    @JvmStatic
    fun formatTime(od: Number): String {
        val context = Utils.getContext()
        // A time in the future is clamped to 0 and shows as just now.
        val seconds = (System.currentTimeMillis() / 1000 - od.toLong()).coerceAtLeast(0)
        return when {
            seconds < 60 -> context.getString(R.string.Time_JustNow)
            // Counts are whole units, truncated: 3599 seconds is 59 minutes ago, and 7199 seconds
            // is 1 hour ago.
            seconds < 3600 -> context.getString(R.string.Time_MinutesAgo, (seconds / 60).toInt())
            seconds < 86400 -> context.getString(R.string.Time_HoursAgo, (seconds / 3600).toInt())
            else -> context.getString(R.string.Time_DaysAgo, (seconds / 86400).toInt())
        }
    }

    /**
     * A distance in metres as "850m" below a kilometre and "1.2km" from there.
     */
    @JvmStatic
    fun formatDistance(distance: Number): String {
        val m = distance.toDouble()
        // Below 1000 the metres are truncated, so 999.9 gives "999m". From 1000 on there is one
        // decimal with a dot as separator, so 1234 gives "1.2km".
        return if (m < 1000) "${m.toInt()}m" else String.format(Locale.US, "%.1fkm", m / 1000)
    }

    /**
     * Full years from [birthday] to today.
     */
    @JvmStatic
    fun getAge(birthday: Date): Int {
        val born = Calendar.getInstance().apply { time = birthday }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        // Takes a year off when today's day of the year is still before the birthday's.
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--
        return age.coerceAtLeast(0)
    }

    /**
     * [text] with each Chinese character spelt in pinyin, e.g. "图片.jpg" gives "tupian.jpg".
     */
    @JvmStatic
    fun getFullSpell(text: String): String {
        val format = HanyuPinyinOutputFormat().apply { toneType = HanyuPinyinToneType.WITHOUT_TONE }
        val out = StringBuilder()
        for (c in text) {
            // Only non-ASCII characters are looked up. A character with several readings uses the
            // first, and one with no pinyin (a null or empty array) is kept as it is.
            val spelt = if (c.code > 0x7F) PinyinHelper.toHanyuPinyinStringArray(c, format)?.firstOrNull() else null
            out.append(spelt ?: c)
        }
        return out.toString()
    }
}
