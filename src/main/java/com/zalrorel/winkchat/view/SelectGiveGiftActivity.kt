/*
 * Screen for picking a user to send a gift to, spread over three SelectGiveGiftFragment tabs whose
 * labels are set in initFragment. The gift id and type come from the intent and are passed to
 * every tab. initView sets the heading, hides the back icon and closes the screen on a tap of the
 * root view. finish turns off the exit animation.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.SelectGiveGiftFragment

class SelectGiveGiftActivity: BaseSelectGiveActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_select_give_gift
    }

    override fun useSetScreenPortrait(): Boolean {
        return false
    }

    override fun isNavigatorAdjustMode(): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        val SELECT_GIFT_ID = "select_gift_id"

        @JvmStatic
        val SELECT_GIFT_TYPE = "select_gift_type"
    }

    var giftId = 0
    var giftType = 0

    override fun initFragment() {
        titles = arrayListOf(getString(R.string.IM_Attention), getString(R.string.IM_Fans), getString(R.string.Common_RecentChat))

        // Both default to -1 when the extra is missing, and the value is passed on unchanged.
        giftId = intent.getIntExtra(SELECT_GIFT_ID, -1)
        giftType = intent.getIntExtra(SELECT_GIFT_TYPE, -1)

        // i runs 1, 2, 3, so i % 3 gives 1, 2, 0: the first two tabs get types 1 and 2 and the
        // third tab gets 0.
        for (i in 1..3) {
            getFragments().add(SelectGiveGiftFragment.newInstance(i % 3, giftId, giftType))
        }
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Mall_SelectUserToGive)
        findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        // Taps closer together than 500 are dropped by the listener; a tap that gets through
        // closes the screen.
        findViewById<FrameLayout>(R.id.root_view).setOnClickListener(object: OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }
        })
    }

    override fun finish() {
        super.finish()
        // Called after super.finish, so it replaces the animation of this exit with none.
        overridePendingTransition(0, 0)
    }

}
