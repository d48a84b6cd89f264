/*
 * Checks the date and duration formatting in DateUtils against fixed local times built by the
 * millis helper, so every expected string follows from a known calendar instant. Each test calls
 * DateUtils directly and compares strings or arrays. Only the feed-time test needs an application
 * Context, which it uses to read the "yesterday" string resource.
 */
package com.zalrorel.winkchat.utils

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The dates and durations the bill, rank, music and chat lists show. */
@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {

    /**
     * The calendar is cleared first so that unset fields, milliseconds included, are zero. The
     * month is shifted down by one because Calendar months start at 0, so millis(2024, 2, ...)
     * means February.
     */
    private fun millis(y: Int, m: Int, d: Int, h: Int, min: Int, s: Int) =
        Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, min, s) }.timeInMillis

    @Test
    fun listsShowDatesInTheirPatterns() {
        val t = millis(2024, 2, 9, 7, 5, 3)
        assertEquals("2024-02-09 07:05:03", DateUtils.date2yyyyMMddHHmmss(t))
        assertEquals("2024-02", DateUtils.date2yyyyMM(t))
        // a bill month covers its days: February 2024 has 29
        assertEquals(29, DateUtils.getMonthNumber(DateUtils.date2yyyyMM(t)))
    }

    @Test
    fun countdownsAndLengthsSplitIntoTheirUnits() {
        // 90061 seconds is one day (86400), one hour (3600), one minute (60) and one second. The
        // next line expects a negative count to come out as all zeros.
        assertEquals("01:01:01:01", DateUtils.date2sdf_ddHHmmss(90061))
        assertEquals("00:00:00:00", DateUtils.date2sdf_ddHHmmss(-5))
        assertEquals("01:05", DateUtils.longToTime(65))
        // 3723000 ms is 3723 s, which is 1 hour, 2 minutes and 3 seconds. The hours field is not
        // padded to two digits, unlike minutes and seconds.
        assertEquals("1:02:03", DateUtils.formatDurationTime(3723000L))
        // The array holds days, hours, minutes and seconds of the gap between the two second
        // counts, so the start value 100 cancels out.
        assertArrayEquals(longArrayOf(2, 3, 4, 5), DateUtils.getDisTime(100, 100 + 2 * 86400 + 3 * 3600 + 4 * 60 + 5))
    }

    @Test
    fun aFeedTimeIsTheClockTodayAndAWordYesterday() {
        val context: Context = RuntimeEnvironment.getApplication()
        val now = Calendar.getInstance()
        // The time is 00:01 today, so subtracting one hour lands on 23:01 of the day before, which
        // must show the yesterday word instead of a clock time.
        val today = millis(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 0, 1, 0)
        assertEquals("00:01", DateUtils.getDateToCurTime(context, today))
        assertEquals(context.getString(com.zalrorel.winkchat.R.string.IM_Yesterday), DateUtils.getDateToCurTime(context, today - 3600_000L))
    }
}
