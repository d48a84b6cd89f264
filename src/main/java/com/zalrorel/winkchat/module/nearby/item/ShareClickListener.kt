/*
 * Opens ShareRoomDialog.showMessageDialog for the post held by ActivePhotosActivity, passing the
 * post id as a Long, the author's name and the post text.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 *
 * Dynamic Share click listener
 */
class ShareClickListener(view: View, time: Int, interval: Int, val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The bean is read at click time, so the dialog uses whichever post the activity holds at
        // that moment.
        val active = activity.bean
        ShareRoomDialog.showMessageDialog(activity, active.id.toLong(), active.user.name, active.text)
    }
}
