/*
 * Opens the SDK choice dialog when the item is clicked, unless RoomInfoManager returns an
 * instance, in which case only a toast is shown. Clicks are throttled by the base listener's
 * preventTime. The chosen button is handled by MeFragmentInitViewClickCallback, which receives the
 * clicked view so it can relabel it.
 */
package com.zalrorel.winkchat.view.fragment

import android.graphics.Color
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class MeFragmentInitViewClickListener(
    private val v: View,
    time: Int,
    preventTime: Int,
    private val fragment: MeFragment
) : OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        // fall back to the view this listener was created for
        val clickedView = v ?: run {
            uploadNullPointerException()
            this.v
        }
        // A non-null RoomInfoManager instance blocks switching while a room is held.
        if (RoomInfoManager.getInstance() != null) {
            fragment.showCustomToast("请先关闭当前直播间")
        } else {
            // context!! throws if the fragment is detached when the click arrives.
            val dialog = RoomConfirmDialog(
                fragment.context!!, "切换SDK", "请选择优先使用的SDK,应用重启或重新登录之后被重置为服务端控制", "声网", "云信"
            )
            // Both buttons share the same background and black text, so neither choice is styled
            // as the default.
            dialog.setButtonBg(R.drawable.bt_20_fff133_selector, R.drawable.bt_20_fff133_selector)
            dialog.setButtonTextColor(Color.BLACK, Color.BLACK)
            dialog.setCallback(MeFragmentInitViewClickCallback(clickedView))
            dialog.show()
        }
    }
}
