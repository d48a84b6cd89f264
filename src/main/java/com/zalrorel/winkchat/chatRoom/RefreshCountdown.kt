/*
 * Ticks a shared countdown once a second and shows the time left until the rank resets. cdTime and
 * runnable are Ref holders shared with the caller, so the counter and the runnable to repost live
 * outside this object.
 */
package com.zalrorel.winkchat.chatRoom

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DateUtils
import kotlin.jvm.internal.Ref

class RefreshCountdown(
    private val cdTime: Ref.IntRef,
    private val runnable: Ref.ObjectRef<Runnable>,
    private val owner: RefreshTask) : Runnable {

    override fun run() {
        cdTime.element--;
        // When the count drops below zero the rank data is reloaded and no further tick is posted;
        // a count of 0 becomes -1 and triggers the reload.
        if (cdTime.element < 0) {
            owner.fragment.getDataAndRefreshView(owner.view, owner.items, owner.allRankAdapter, owner.scope, owner.listView)
        } else {
            // Scope 1 fills both placeholders with DAY, and any other scope fills them with WEEK.
            owner.view.findViewById<TextView>(R.id.tvAllRankItemTips)
                .setText(
                    owner.fragment.getString(R.string.Rank_ResetRule,
                        (if (owner.scope == 1) owner.fragment.DAY else owner.fragment.WEEK), (if (owner.scope == 1) owner.fragment.DAY else owner.fragment.WEEK),
                        DateUtils.date2sdf_ddHHmmss(cdTime.element)
                    )
                )

            // Reposts the runnable held in the Ref on the fragment's mTimer, 1000 ms later.
            owner.fragment.mTimer.postDelayed(runnable.element!!, 1000);
        }

    }
}
