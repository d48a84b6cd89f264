/*
 * Deletes the tag identified by s on the server. If the response is true, it removes the
 * activity's parked deleteView from tagList and from the flow layout, then clears that field; any
 * exception in this step is ignored.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.iwidget.FlowLayout
import com.zalrorel.winkchat.view.iwidget.TagView

class TagDeleteAction(private val activity: SelectTagActivity, private val s: String) {

    suspend operator fun invoke() {
        val bean = iPost.deleteTag(s).checkAndGet()
        if (bean) {
            try {
                activity.tagList.remove((activity.deleteView as TagView).tag_2)
                activity.findViewById<FlowLayout>(R.id.fl).removeView(activity.deleteView)
                activity.deleteView = null
            } catch (e: Exception) {
            }
        }
    }

}
