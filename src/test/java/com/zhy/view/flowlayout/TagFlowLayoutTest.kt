package com.zhy.view.flowlayout

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TagFlowLayoutTest {
    @Test
    fun aTapSelectsOneTagAndASecondTapClearsIt() {
        val context = RuntimeEnvironment.getApplication()
        val tags = TagFlowLayout(context, null)
        tags.adapter = object : TagAdapter<String>(listOf("music", "chat", "game")) {
            override fun getView(parent: FlowLayout, position: Int, t: String): View = TextView(context).apply { text = t }
        }
        val tapped = mutableListOf<Int>()
        tags.setOnTagClickListener { _, position, _ -> tapped += position; true }
        tags.getChildAt(0).performClick()
        tags.getChildAt(2).performClick()
        assertEquals(setOf(2), tags.selectedList)
        assertEquals(listOf(false, false, true), (0..2).map { tags.getChildAt(it).isSelected })
        tags.getChildAt(2).performClick()
        assertEquals(setOf<Int>(), tags.selectedList)
        assertEquals(listOf(0, 2, 2), tapped)
    }
}
