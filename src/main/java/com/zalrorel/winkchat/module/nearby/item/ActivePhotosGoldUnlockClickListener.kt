/*
 * Starts the gold-coin unlock of one media item. A debounced click from a logged-in user logs an
 * event and opens a bottom confirmation dialog. The dialog's setup and confirm listener reach back
 * through this object's public adapter and media.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.minus

internal class ActivePhotosGoldUnlockClickListener(
        val adapter: ActivePhotosPagerAdapter,
        val media: Media):OnPreventRepeatedClickListener(500) {



    override fun onPreventClick(v: View?) {
        // Report a click that arrived without its view
        if (v == null) uploadNullPointerException()
        // Only the LOGINED state, the first element of the returned pair, opens the dialog; any
        // other state ends the click here.
        if(UserManager.getInstance().judgeLoginAndShowDialog(adapter.activity!!).first==UserManager.LoginState.LOGINED) {
            actionEvent(adapter.activity!!, "click_gold_unlock_moment", "点击对象所在页面" - "首页图片视频预览页")
            // Kept on the activity so ActivePhotosUnlockOkClickListener can dismiss it after
            // confirming.
            adapter.activity?.dialog = DialogUtil.showBottomDialog(adapter.activity!!,
                    R.layout.coins_unlock_ablum_dialog_layout,ActivePhotosUnlockDialogInitView(this))
        }
    }

}
