/*
 * Removes items in two steps from a worker thread. First it flags the leaving items so their rows
 * fade, then it waits, then it deletes them from the adapter data. Both UI steps are posted
 * through HandlerPool.
 */
package com.zalrorel.winkchat.module.nearby

import com.zalrorel.winkchat.utils.HandlerPool
import kotlin.jvm.internal.Ref

/**
 * Takes the users no longer recommended (their old places in deletePosition) out of the hot-user
 * strip: they fade out first, then leave, so the kept ones and the newcomers close up. Runs off the
 * main thread and hands each change to it. kept, how many old users stay, needs no work here.
 */
class HotUserSortTask(
    private val fragment: NearListFragment,
    @Suppress("UNUSED_PARAMETER") kept: Ref.IntRef,
    private val deletePosition: List<Int>
) : () -> Unit {
    override fun invoke() {
        val adapter = fragment.hotUserAdapter ?: return
        // Positions past the end of the data are skipped. The items themselves are captured, so
        // later changes in position do not matter.
        val gone = deletePosition.mapNotNull { adapter.data.getOrNull(it) }
        if (gone.isEmpty()) return
        HandlerPool.post {
            gone.forEach { it.isNeedDelete = true }
            adapter.notifyDataSetChanged()
        }
        // the fade of HotUserAdapter lasts 300 ms
        Thread.sleep(300)
        // If the data changed during the wait, removeAll still drops only the captured items that
        // are still present.
        HandlerPool.post {
            adapter.data.removeAll(gone)
            adapter.notifyDataSetChanged()
        }
    }
}
