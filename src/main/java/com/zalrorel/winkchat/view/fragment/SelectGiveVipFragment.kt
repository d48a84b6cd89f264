/*
 * Lists VIP offers that can be given and tracks one selected row together with the host
 * SelectGiveVipActivity. selectPosition holds this fragment's selected row. The activity's
 * selectResultFragmentIndex records, by type, which fragment owns the selection. A select_id
 * argument preselects the matching row when results load, and getSelectItem returns the chosen row
 * tagged with type.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.view.SelectGiveVipActivity
import com.zalrorel.winkchat.view.adapter.SelectGiveVipAdapter

class SelectGiveVipFragment : BaseSelectGiveFragment() {

    companion object {

        @JvmStatic
        fun newInstance(type: Int, selectId: String?) =
            SelectGiveVipFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putString("select_id", selectId)
                }
            }
    }

    private val alreadySelectId by lazy { arguments!!.getString(
        "select_id"
    ) }
    /**
     * -1 means no row is selected in this fragment.
     */
    private var selectPosition = -1
    override fun getLayoutId(): Int = R.layout.fragment_give_vip

    override fun applyGiveAdapter(selectGiveFragment: BaseSelectGiveFragment, list: ArrayList<GiveVipItem>): BaseQuickAdapter<GiveVipItem, BaseViewHolder> {
        return SelectGiveVipAdapter(this,
            getDataList()
        )
    }

    override fun initView(root: View) {
        super.initView(root)
        adapter.setOnItemClickListener{ adapter, view, position ->
            if (activity !is SelectGiveVipActivity) return@setOnItemClickListener
            val act = activity as SelectGiveVipActivity
            // This fragment already owns a selection. Tapping the same row clears it and resets
            // the activity index to -1. Tapping another row moves the selection and refreshes the
            // old row first.
            if (act.selectResultFragmentIndex == type && selectPosition > -1){
                if (position == selectPosition){
                    act.selectResultFragmentIndex = -1
                    getDataList()[selectPosition].selected = false
                    selectPosition = -1
                }else{
                    getDataList()[selectPosition].selected = false
                    this.adapter.notifyItemChanged(selectPosition)
                    selectPosition = position
                    getDataList()[selectPosition].selected = true
                }
            }else{
                // Claims the selection for this fragment by writing its type into the activity.
                selectPosition = position
                act.selectResultFragmentIndex = type
                getDataList()[position].selected = true
            }
            // The tapped row is always refreshed; in the move case the old row was already
            // refreshed above.
            this.adapter.notifyItemChanged(position)
        }
    }

    /**
     * Clears only this fragment's row and leaves the activity index as it is. It does nothing when
     * selectPosition is -1.
     */
    fun cancelSelect (){
        if (selectPosition > -1) {
            getDataList()[selectPosition].selected = false
            adapter.notifyItemChanged(selectPosition)
            selectPosition = -1
        }
    }

    override fun handlerResult(result: ArrayList<GiveVipItem>) {
        if (getGetFistLimitData() ) {
            getDataList().clear()
        }
        if (alreadySelectId != null){
            val act = activity as SelectGiveVipActivity
            result.forEachIndexed { index,  item ->
                if (item.id == alreadySelectId){
                    item.selected = true
                    // The index is offset by rows already in the list. With 20 rows kept and a
                    // match at index 3 of a later page, selectPosition becomes 23. After a
                    // first-page clear, size is 0, so it equals the index.
                    selectPosition = getDataList().size + index
                    act.selectResultFragmentIndex = type
                }
            }
        }
        super.handlerResult(result)
    }

    /**
     * Needs selectPosition of at least 0, since -1 makes the lookup throw. fromType is set on the
     * list's own item, so the row in the list changes too.
     */
    fun getSelectItem(): GiveVipItem {
        val item =  getDataList()[selectPosition]
        item.fromType = type
        return item
    }
}
