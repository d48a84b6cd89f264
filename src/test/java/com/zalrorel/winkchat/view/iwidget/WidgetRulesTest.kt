/*
 * Checks two custom widgets under Robolectric by driving their views directly instead of through
 * an activity. The phone-code test fills the boxes one at a time and records every callback the
 * widget fires. The tab-strip test binds the strip to a pager, taps a tab and then reads the pager
 * position and the tab colors. Both tests use one application context for all their views.
 */
package com.zalrorel.winkchat.view.iwidget

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.view.iwidget.phonecode.FocusPhoneCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetRulesTest {
    /**
     * Robolectric's application context, which every view in both tests is built on.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun phoneCodeReportsTheCodeOnceEveryBoxIsFilled() {
        // The test does not set the number of boxes, so it follows the widget's default of five,
        // which the five-digit result below relies on.
        val code = FocusPhoneCode(context)
        val matching = mutableListOf<Boolean>()
        var completed = 0
        // The listener must be registered before any box is filled, or the early callbacks would
        // be missed.
        code.setOnCallbackListener(object : FocusPhoneCode.onCallbackListener {
            override fun onCallback() {
                completed++
            }

            override fun onTextCallback(isMatching: Boolean) {
                matching.add(isMatching)
            }
        })
        // The first box is filled through its own field, and the following line fills boxes 2 to 5
        // by their child index with "2" to "5".
        code.et_code1.setText("1")
        (1 until code.childCount).forEach { (code.getChildAt(it) as TextView).text = "${it + 1}" }
        // phoneCode joins the box texts in child order: "1" + "2" + "3" + "4" + "5" gives "12345".
        assertEquals("12345", code.phoneCode)
        // Each fill reports a match: the first four are false while boxes are still empty, and the
        // fifth is true once all are full.
        assertEquals(listOf(false, false, false, false, true), matching)
        // The completion callback fires exactly once, when the last box is filled.
        assertEquals(1, completed)
    }

    @Test
    fun tabStripTapSelectsThePage() {
        val pager = ViewPager(context)
        // Two pages give two tabs, titled "Emoji" and "Sound" by the adapter's titles.
        pager.adapter = MyViewPagerAdapter(listOf(View(context), View(context)), arrayOf("Emoji", "Sound"))
        val strip = PagerSlidingTabStrip(context)
        // The colors are set before setViewPager so the tabs built there are colored with them.
        strip.selectedTextColor = Color.WHITE
        strip.textColor = Color.GRAY
        strip.setViewPager(pager)
        // The strip's first child is the row that holds one TextView per tab.
        val tabs = strip.getChildAt(0) as LinearLayout
        val sound = tabs.getChildAt(1) as TextView
        assertEquals("Sound", sound.text.toString())
        sound.performClick()
        // Tapping tab 1 moves the pager to page 1 and recolors the tabs: the chosen tab turns
        // white and the other goes back to gray.
        assertEquals(1, pager.currentItem)
        assertEquals(Color.WHITE, sound.currentTextColor)
        assertEquals(Color.GRAY, (tabs.getChildAt(0) as TextView).currentTextColor)
    }
}
