/*
 * Lets the user pick a friend to give VIP to, across three SelectGiveVipFragment tabs, and returns
 * the pick to the caller through setResult. An incoming GiveVipItem under SELECT_DATA preselects
 * its id, but only on the tab whose index equals its fromType. selectResultFragmentIndex records
 * which tab holds the current pick. Moving it to another tab clears the old tab's pick, so only
 * one tab keeps a selection. The Complete button returns that tab's getSelectItem under the same
 * SELECT_DATA key.
 */
package com.zalrorel.winkchat.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.SelectGiveVipFragment

class SelectGiveVipActivity: BaseSelectGiveActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_select_give_vip
    }

    override fun initFragment() {
        val item = intent.getParcelableExtra<GiveVipItem>(SELECT_DATA)
        // Null when no item was passed in, and then no tab is preselected.
        val fromType = item?.fromType

        for (i in 0 until 3) {
            // For example, fromType 2 gives tabs 0 and 1 a null id and tab 2 the item's id; item!!
            // holds because fromType is non-null only when item is non-null.
            if (fromType != null && fromType == i) {
                getFragments().add(SelectGiveVipFragment.newInstance(i, item!!.id))
            } else {
                getFragments().add(SelectGiveVipFragment.newInstance(i, null))
            }
        }

    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.VIP_SelectFriend)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object: OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                onBackPressed()
            }
        })
        findViewById<TextView>(R.id.complete).setOnClickListener(object: OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // While no tab has reported a pick (-1), tapping Complete does nothing and the
                // screen stays open.
                if (selectResultFragmentIndex != -1) {
                    val intent = Intent().apply {
                        putExtra(SELECT_DATA, (getFragments()[selectResultFragmentIndex] as SelectGiveVipFragment).getSelectItem())
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    companion object {
        @JvmStatic
        val SELECT_DATA = "select_user_data"
    }

    /**
     * -1 means nothing is picked. The setter clears the old tab only when moving between two
     * different valid indices: 0 to 2 calls cancelSelect on tab 0, while -1 to 1, 1 to 1 and 1 to
     * -1 clear nothing.
     */
    var selectResultFragmentIndex = -1
        set(value) {
            if (value != field && field != -1 && value != -1) {
                (getFragments()[field] as SelectGiveVipFragment).cancelSelect()
            }
            field = value
        }

}
