/*
 * Backpack page adapter that inherits all loading and binding from BasePackageAdapter and differs
 * only in the kind it reports.
 */
package com.zalrorel.winkchat.view.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

/**
 * The decorations page of the backpack (bag kind 2, the mall's type 2 goods).
 */
class PackageDressAdapter(activity: BaseActivity, ltRv: LTRecyclerView, list: MutableList<MultiItemEntity>) : BasePackageAdapter(activity, ltRv, list) {
    /**
     * Reports kind 2, against 1 in PackagePropAdapter.
     */
    override fun thisKind() = 2
}
