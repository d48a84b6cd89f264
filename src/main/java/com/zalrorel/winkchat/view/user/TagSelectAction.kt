/*
 * Switches a tag on the server: an unselected tag is enabled and a selected one is disabled. The
 * activity's parked bean and view are then updated to match, and both fields are cleared to null.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost

class TagSelectAction(private val activity: SelectTagActivity, private val bean: SelectTagActivity.TagBean) {

    suspend operator fun invoke() {
        if (!bean.isSelect) {
            // The callback returns false for TAG_LIMIT or FLOOD and otherwise marks the tag
            // selected; the lines after the call set the selected state again in both cases.
            iPost.enableTag(bean.id).checkAndGet { code, msg, throwable ->
                when {
                    msg == "TAG_LIMIT" || msg == "FLOOD" -> {
                        false
                    }
                    else -> {
                        activity.cacheTagBean?.isSelect = true
                        activity.cacheTagView?.tv?.isSelected = true
                        true
                    }
                }
            }
            activity.cacheTagBean?.isSelect = true
            activity.cacheTagView?.tv?.isSelected = true
        } else {
            iPost.disableTag(bean.id).checkAndGet()
            activity.cacheTagBean?.isSelect = false
            activity.cacheTagView?.tv?.isSelected = false
        }
        activity.cacheTagBean = null
        activity.cacheTagView = null
    }

}
