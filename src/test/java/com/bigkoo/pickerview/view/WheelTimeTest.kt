package com.bigkoo.pickerview.view

import android.widget.LinearLayout
import com.bigkoo.pickerview.lib.WheelView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class WheelTimeTest {
    @Test
    fun thePickedDateStaysInsideTheRangeAndTheDaysOfItsMonth() {
        val context = RuntimeEnvironment.getApplication()
        val timePicker = LinearLayout(context)
        val wheels = List(3) { WheelView(context, null).also { timePicker.addView(it) } }
        val time = WheelTime(timePicker, booleanArrayOf(true, true, true, false, false, false), 17, 20)
        time.setRangDate(GregorianCalendar(1990, 0, 1), GregorianCalendar(2009, 2, 10))
        time.setPicker(2009, 5, 20)
        assertEquals("2009-03-10 00:00:00", time.time)
        time.setPicker(2008, 1, 31)
        assertEquals("2008-02-29 00:00:00", time.time)
        assertEquals(29, wheels[2].currentItem + 1)

        val itemsVisible = WheelView::class.java.getDeclaredField("itemsVisible").apply { isAccessible = true }
        wheels.forEach { itemsVisible[it] = 3 }
        wheels[0].measure(0, 0)
        val threeRows = wheels[0].measuredHeight
        itemsVisible[wheels[0]] = 6
        wheels[0].measure(0, 0)
        assertEquals(threeRows * 2, wheels[0].measuredHeight)
    }
}
