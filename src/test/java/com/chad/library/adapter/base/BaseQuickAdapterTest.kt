package com.chad.library.adapter.base

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseQuickAdapterTest {
    private class Rows(data: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, data) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(android.R.id.text1, item)
        }
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun itemClicksGiveTheirPositionAndTheLoadMoreRowAsksOncePerPageAndAgainAfterAFailureIsTapped() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        val adapter = Rows(mutableListOf("a", "b"))
        val clicked = mutableListOf<Int>()
        var requests = 0
        adapter.setOnItemClickListener { _, _, position -> clicked += position }
        adapter.setOnLoadMoreListener({ requests++ }, list)
        list.adapter = adapter
        settle()
        settle()
        assertEquals(1, requests)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf(1), clicked)

        adapter.loadMoreFail()
        settle()
        assertEquals(1, requests)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        settle()
        assertEquals(2, requests)

        adapter.addData("c")
        adapter.loadMoreEnd()
        settle()
        assertEquals(2, requests)
        assertEquals(4, adapter.itemCount)
    }
}
