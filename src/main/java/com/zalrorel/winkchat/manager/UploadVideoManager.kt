package com.zalrorel.winkchat.manager

import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.Video
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.MultiPartUtil
import com.zalrorel.winkchat.utils.MD5
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Uploads video files; clearAll stops the uploads still running, as when the user logs out.
 */
class UploadVideoManager private constructor() {
    private val uploads = CompositeDisposable()

    /**
     * The upload of the video at path, sent with the MD5 of the file as "hash". The file is hashed
     * when the upload is subscribed, on the subscriber's thread, and its errors reach the subscriber.
     */
    fun upload(path: String): Observable<NetBean<Video>> {
        return Observable.defer<NetBean<Video>> {
            val file = File(path)
            val params = HashMap<String, RequestBody>()
            MultiPartUtil.putRequestBodyMap(params, "hash", MD5.getStreamMD5(path))
            val body = MultipartBody.Part.createFormData("video", file.name, RequestBody.create(MediaType.parse("video/*"), file))
            iPost.newUploadVideo(params, body)
        }
    }

    fun add(d: Disposable) {
        uploads.add(d)
    }

    fun clearAll() {
        uploads.clear()
    }

    companion object {
        private val instance = UploadVideoManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
