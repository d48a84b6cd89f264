/*
 * Shows the room owner's summary after an audio room ends. It reads a Balance from the launching
 * Intent under the key held in data. onCreate writes the message, member and diamond totals into
 * text views and lists balance.donations through HouseEndIncomeAdapter. It also styles the
 * empty-state image and text. balance is read lazily, on its first use inside onCreate.
 */
package com.zalrorel.winkchat.view.audio.room

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.HouseEndIncomeAdapter
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import kotlinx.android.synthetic.main.activity_audio_room_end_house.*
import kotlin.LazyThreadSafetyMode

/**
 * 直播间结束界面 - 房主
 */
class AudioRoomEndHouseOwnerActivity: BaseActivity() {
    companion object {
        /**
         * Callers must put a Balance, as a Parcelable, under this key.
         */
        val data = "balance_data"  // Balance
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this)
        super.onCreate(savedInstanceState)

        ivBack.setModeColor(Color.parseColor("#ffffff"))

        total_comment.text = "${balance.msgs}"
        total_user.text = "${balance.members}"
        income.text = "${balance.diamond}"

        // Pull-to-refresh is turned off because the list only shows the fixed donations passed in
        // the Intent.
        content.refreshLayout.isEnabled = false
        content.adapter = HouseEndIncomeAdapter(this, balance.donations)

        empty_img.setImageResource(R.mipmap.empty_gift)
        empty_text.text = R.string.Live_EndViewKongbaiTip.toText()
        empty_text.setTextColor(Color.parseColor("#99ffffff"))
        empty_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)

        // Under English, the three temp labels shrink to 8dp text.
        if (LanguageManager.isEnglish()) {
            temp0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
            temp01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
            temp02.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_audio_room_end_house
    override fun isUseDefaultTheme(): Boolean = false

    /**
     * NONE skips locking, so it is only suited to access from one thread. A missing extra or one
     * of another type makes the cast to Balance throw.
     */
    val balance by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra<Parcelable>(data) as Balance
    }
}
