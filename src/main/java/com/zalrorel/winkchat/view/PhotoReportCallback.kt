/*
 * Upload callback that, on a readable reply, attaches the uploaded photo's id to a report through
 * PostRequest.reportScreenshot.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType

/**
 * Once the screenshot is uploaded, it is attached to the report [reportId].
 */
class PhotoReportCallback(private val reportId: String?) : PostRequest.onCallbackListener {
    override fun onResponse(type: ResponseType.type?, resInfo: String?, body: RCallback?) {
        @Suppress("UNCHECKED_CAST")
        val photo = (body as? BaseBean<UpLoadPhotoBean>)?.result ?: return
        // A reportId that is null or not a whole number gives no Long, and nothing is sent.
        val id = reportId?.toLongOrNull() ?: return
        PostRequest.reportScreenshot("", id, photo.id)
    }
}
