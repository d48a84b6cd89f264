package com.lt.ltviewsx.lt_recyclerview

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LTRecyclerViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    private val listener = object : OnUpAndDownListener {
        override fun up() {
            calls += "up"
        }

        override fun down() {
            calls += "down"
        }
    }

    private class Rows(list: MutableList<String>, bottomView: View?) :
        BaseLtAdapterOneType<String>(list, android.R.layout.simple_list_item_1, bottomView) {
        override fun setData(v: ViewFind, b: String, i: Int, h: BaseLtViewHolder) {
            v.findViewById<TextView>(android.R.id.text1).text = b
        }
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun reachingTheEndAsksForOnePageUntilItArrivesAndARefreshCallsDown() {
        val rows = MutableList(30) { "row $it" }
        val list = LTRecyclerView(activity)
        activity.setContentView(list)
        list.setOnUpAndDownListener(listener)
        list.adapter = Rows(rows, TextView(activity))
        settle()
        assertEquals(listOf<String>(), calls)

        list.recyclerView.scrollToPosition(30)
        settle()
        list.recyclerView.scrollBy(0, -20)
        list.recyclerView.scrollBy(0, 20)
        assertEquals(listOf("up"), calls)

        rows += List(10) { "row ${30 + it}" }
        list.notifyDataSetChanged()
        list.recyclerView.scrollToPosition(40)
        settle()
        assertEquals(listOf("up", "up"), calls)

        list.setBottomRefresh(false)
        list.recyclerView.scrollBy(0, -20)
        list.recyclerView.scrollBy(0, 20)
        list.setTopRefresh(true)
        list.setTopRefresh(true)
        assertEquals(listOf("up", "up", "down"), calls)
    }

    @Test
    fun theNoItemViewShowsWhileTheListIsEmptyLeavingOutHeadsThatAreNotItems() {
        val rows = mutableListOf<String>()
        val list = LTRecyclerView(activity)
        activity.setContentView(list)
        list.setBottomRefresh(false)
        val adapter = Rows(rows, null)
        list.adapter = adapter.addHeadView(TextView(activity))
        assertEquals(View.GONE, list.noItemView!!.visibility)
        adapter.setHeadsIsItem(false)
        list.notifyDataSetChanged()
        assertEquals(View.VISIBLE, list.noItemView!!.visibility)
        rows += "row"
        list.notifyDataSetChanged()
        settle()
        assertEquals(View.GONE, list.noItemView!!.visibility)
        assertEquals("row", (list.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView as TextView).text)
    }
}
